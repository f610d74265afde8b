package com.galtato.feature.Date;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galtato.feature.Login;
import com.galtato.feature.Matches.MainActivity;
import com.galtato.feature.R;
import com.galtato.feature.messagesPackage.VerticalSpaceItemDecoration;
import com.galtato.feature.messagesPackage.messagesActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lists the current user's dates; swiping a row right opens a dialog to cancel or decline that
 * date.
 */
public class DateManager extends AppCompatActivity {
    FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Rows may be dragged up or down, but only a right swipe triggers the cancel/decline dialog.
     */
    ItemTouchHelper.SimpleCallback simpleCallbackItemTouchHelper = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The adapter position at swipe time indexes resultsMatches in the dialog, so both
            // must stay in the same order.
            int position = viewHolder.getAdapterPosition();
            showDiag(position);
        }
    };
    Dialog epicDiag;
    NumberProgressBar numberProgressBar;
    TextView rejectDiag;
    PopupMenu optionMenu;
    private Button yup;
    private Button nope;
    private Button ok;
    private String currentUserID;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mDateAdapter;
    private RecyclerView.LayoutManager mDateLayoutManager;
    private ImageButton menu_2;
    private ImageButton messages;
    private ArrayList<DateObject> resultsMatches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_manager);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallbackItemTouchHelper);
        currentUserID = FirebaseAuth.getInstance().getUid();
        rejectDiag = findViewById(R.id.rejectdatecontent);
        epicDiag = new Dialog(this);
        numberProgressBar = findViewById(R.id.number_progress_bar);
        menu_2 = findViewById(R.id.dateMenu);
        menu_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionMenu = new PopupMenu(DateManager.this, menu_2);
                optionMenu.getMenuInflater().inflate(R.menu.popup_menu2, optionMenu.getMenu());
                optionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.one) {

                            finish();
                            return true;
                        } else if (item.getItemId() == R.id.two) {

                            return true;
                        } else if (item.getItemId() == R.id.three) {
                            FirebaseAuth.getInstance().signOut();
                            signOut();

                            return true;
                        } else
                            return false;
                    }
                });
                optionMenu.show();

            }

        });

        messages = findViewById(R.id.messageDate);
        messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMessages();
            }
        });

        mRecyclerView = findViewById(R.id.dateRecycler);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        mDateLayoutManager = new LinearLayoutManager(DateManager.this);
        mRecyclerView.setLayoutManager(mDateLayoutManager);
        // The adapter shares the resultsMatches instance, so entries added by
        // FetchMatchInformation appear after notifyDataSetChanged.
        mDateAdapter = new DateViewAdapter(getDataSetMatches(), DateManager.this);
        mRecyclerView.setAdapter(mDateAdapter);
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(40));
        mRecyclerView.setVisibility(View.INVISIBLE);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        numberProgressBar.setVisibility(View.VISIBLE);
        getDate();
        numberProgressBar.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);

    }

    private void getDate() {

        // Children under users/<uid>/dates are date ids; each one is loaded separately from
        // dates/<id>.
        DatabaseReference mUserDatabase = FirebaseDatabase.getInstance().getReference().child("users").child(currentUserID).child("dates");
        mUserDatabase.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot match : dataSnapshot.getChildren()) {

                        FetchMatchInformation(match.getKey());

                    }
                    if (dataSnapshot.getChildrenCount() < 1) {
                        showInfoDiag();
                    }

                } else {
                    // With no dates node at all, the info dialog is shown instead of an empty
                    // list.
                    showInfoDiag();
                }
            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    private void FetchMatchInformation(String key) {
        DatabaseReference userDb = FirebaseDatabase.getInstance().getReference().child("dates").child(key);
        userDb.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    double long1 = 0;
                    double lat1 = 0;
                    // A date with no "accepted" field defaults to 2 and is handled like a pending
                    // one in the acp <= 2 branch.
                    Long acp = 2L;
                    // If the date has no start time, it defaults to now, which keeps it inside the
                    // six-hour window below.
                    Timestamp stamp = new Timestamp(new Date().getTime());
                    String title = "";
                    String dress = "";
                    String placeName = "";
                    // The row shows the other person: sentTo when the current user created the
                    // date, otherwise the creator.
                    String display = dataSnapshot.child("createdby").getValue().toString().equals(auth.getUid()) ? dataSnapshot.child("sentTo").getValue().toString() : dataSnapshot.child("createdby").getValue().toString();
                    if (dataSnapshot.child("date").child("title").getValue() != null) {

                        title = dataSnapshot.child("date").child("title").getValue().toString();

                    }
                    if (dataSnapshot.child("date").child("longitude").getValue() != null) {
                        long1 = ((Number) dataSnapshot.child("date").child("longitude").getValue()).doubleValue();

                    }
                    if (dataSnapshot.child("date").child("latitude").getValue() != null) {
                        lat1 = ((Number) dataSnapshot.child("date").child("latitude").getValue()).doubleValue();

                    }
                    if (dataSnapshot.child("date").child("accepted").getValue() != null) {
                        acp = (Long) dataSnapshot.child("date").child("accepted").getValue();

                    }

                    if (dataSnapshot.child("date").child("date").getValue() != null) {
                        // The start time is read as a map whose "time" entry holds epoch
                        // milliseconds.
                        HashMap<String, Long> mapOfStart = (HashMap<String, Long>) dataSnapshot.child("date").child("date").getValue();
                        Long timeStampValue = mapOfStart.get("time");
                        stamp = new Timestamp(timeStampValue);
                        Log.d("Timestamp", String.valueOf(stamp));
                    }

                    if (dataSnapshot.child("date").child("dress").getValue() != null) {
                        dress = dataSnapshot.child("date").child("dress").getValue().toString();
                    }

                    if (dataSnapshot.child("date").child("placeName").getValue() != null) {
                        placeName = dataSnapshot.child("date").child("placeName").getValue().toString();
                    }

                    // Status 3 is listed only to the creator, so they can see it was declined; any
                    // status above 3 is never listed.
                    if (dataSnapshot.child("createdby").getValue().toString().equals(auth.getCurrentUser().getUid()) && acp == 3) {
                        DateObject obj = new DateObject(long1, lat1, title, dress, stamp, placeName, acp, display);
                        obj.setId(key);
                        obj.setCreatedByUID(dataSnapshot.child("createdby").getValue().toString());
                        resultsMatches.add(obj);
                        mDateAdapter.notifyDataSetChanged();

                    } else if (acp <= 2) {
                        DateObject obj = new DateObject(long1, lat1, title, dress, stamp, placeName, acp, display);
                        obj.setCreatedByUID(dataSnapshot.child("createdby").getValue().toString());
                        obj.setId(key);
                        // by default ts is in milliseconds
                        Timestamp curTS = new Timestamp(System.currentTimeMillis());
                        Timestamp curTSLimit = new Timestamp(System.currentTimeMillis());
                        // six hours in milliseconds
                        long interval = TimeUnit.HOURS.toMillis(6);
                        curTSLimit.setTime(stamp.getTime() + interval);

                        if (curTS.after(curTSLimit)) {
                            userDb.removeValue();
                        } else {
                            resultsMatches.add(obj);
                            mDateAdapter.notifyDataSetChanged();
                        }

                    }


                } numberProgressBar.setProgress(75);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

}
    private void showInfoDiag(){

        epicDiag.setContentView(R.layout.diag_dateinfo);
        ok = epicDiag.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                epicDiag.dismiss();
            }
        });
        epicDiag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        epicDiag.show();
    }

    private void showDiag(int position){

        epicDiag.setContentView(R.layout.diag_rejectdate);
        yup = epicDiag.findViewById(R.id.yup);
        rejectDiag = epicDiag.findViewById(R.id.rejectdatecontent);

        // The creator's confirm deletes the whole date; the other user's confirm only marks it
        // declined (3).
        if (resultsMatches.get(position).getCreatedByUID().equals(auth.getUid())) {
            rejectDiag.setText(R.string.contentrejectrejectdate);
            yup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // removeMatchData reads the entry at this position, so it must run before the
                    // entry is removed from the list.
                    removeMatchData(position);
                    resultsMatches.remove(position);
                    mDateAdapter.notifyDataSetChanged();
                    epicDiag.dismiss();
                }
            });


            nope = epicDiag.findViewById(R.id.nope);
            nope.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    epicDiag.dismiss();
                    // Redraws the swiped-away row back into place when the user backs out.
                    mDateAdapter.notifyItemChanged(position);

                }
            });

            epicDiag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            epicDiag.show();

        }
        else {

            // This branch keeps the dialog layout's own text, since rejectDiag is only set for the
            // creator.
            yup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String DateId = resultsMatches.get(position).getId();
                    // Status 3 marks the date as declined, and the decliner's own entry is removed, so
                    // only the creator still lists it.
                    FirebaseDatabase.getInstance().getReference().child("dates").child(DateId).child("date").child("accepted").setValue(3);
                    FirebaseDatabase.getInstance().getReference().child("users").child(auth.getUid()).child("dates").child(DateId).removeValue();
                    resultsMatches.remove(position);
                    mDateAdapter.notifyDataSetChanged();
                    epicDiag.dismiss();

                }
            });


            nope = epicDiag.findViewById(R.id.nope);
            nope.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    epicDiag.dismiss();
                    mDateAdapter.notifyItemChanged(position);

                }
            });

            epicDiag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            epicDiag.show();
        }
    }

    //Remove when swiper declines
    private void removeMatchData(int i) {
        // Deletes the date node and its references under both the creator's and the other user's
        // dates lists.
        String DateId = resultsMatches.get(i).getId();
        String DateAuth = resultsMatches.get(i).getCreatedByUID();
        String DateDisp = resultsMatches.get(i).getDisplayUID();
        FirebaseDatabase.getInstance().getReference().child("dates").child(DateId).removeValue();
        FirebaseDatabase.getInstance().getReference().child("users").child(DateAuth).child("dates").child(DateId).removeValue();
        FirebaseDatabase.getInstance().getReference().child("users").child(DateDisp).child("dates").child(DateId).removeValue();
    }

    private void toMessages() {
        Intent myIntent = new Intent(this, messagesActivity.class);
        startActivity(myIntent);
        finish();
    }

    private void backtoMain() {
        Intent myIntent = new Intent(this, MainActivity.class);
        startActivity(myIntent);
        finish();
    }

    private void signOut() {
        Intent myIntent = new Intent(this, Login.class);
        startActivity(myIntent);

    }

    private List<DateObject> getDataSetMatches() {
        return resultsMatches;
    }

}
