/*
 * Shows the signed-in user's overall scores as five icons and four progress bars, and lists their
 * per-entry ratings in a RecyclerView that can be reordered by dragging and trimmed by swiping.
 * onCreate starts two independent single-value Firebase reads: setOverallPrimeness fills the icons
 * and bars from users/<uid>/overall, while getThoughtsId lists the keys under ratings/<uid> and
 * calls FetchMatchInformation for each, which appends a Rating to resultsMatches and refreshes the
 * adapter. A right swipe leads to showDiag, which checks the users/<uid>/thoughts counter before
 * letting removeMatchData delete or zero the entry remotely and then dropping it from the local
 * list. Every read is one-shot, so remote changes made while the screen is open are not reflected
 * until it is recreated.
 */
package com.galtato.feature.Rating;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galtato.feature.R;
import com.galtato.feature.messagesPackage.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity whose list rows are backed by resultsMatches; the list, the adapter and the Firebase
 * writes stay consistent only through the order of calls in showDiag's confirm handler.
 */
public class viewThoughts extends AppCompatActivity {

    /**
     * One Dialog reused for every swipe; each showDiag result replaces its content view before
     * showing it.
     */
    Dialog epicDiag;
    /**
     * Reassigned from the freshly inflated dialog layout each time showDiag shows the dialog, so
     * they always point at the current content view's buttons.
     */
    Button yup, nope;
    /**
     * Captured once in onCreate and used by showDiag and removeMatchData; the other readers call
     * FirebaseAuth.getUid() again themselves.
     */
    String currentUID;
    ImageView oPrimeness, oConversation, oDress, oDate, oLikeness;
    NumberProgressBar dressBar,  conversationBar,  dateBar,  likenessBar;


    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mThoughtsAdapter;
    private RecyclerView.LayoutManager thoughtsLayoutManager;

    /**
     * Row data for the adapter, kept in the order that FetchMatchInformation callbacks arrive and
     * then rearranged by drags and swipes.
     */
    private ArrayList<Rating> resultsMatches = new ArrayList<Rating>();
    /**
     * Returns the field itself, not a copy, so the list given to the adapter is the same object
     * later adds and removes act on.
     */
    private List<Rating> getDataSetMatches() {
        return resultsMatches;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_thoughts);
        currentUID = FirebaseAuth.getInstance().getUid();
        epicDiag = new Dialog(this);
        oDress= findViewById(R.id.oDress);
        oConversation = findViewById(R.id.oConversation);
        oDate= findViewById(R.id.oDate);
        oLikeness= findViewById(R.id.oLikeness);
        oPrimeness= findViewById(R.id.oprimeness);
        dressBar = findViewById(R.id.number_progress_dress);
        conversationBar = findViewById(R.id.number_progress_convo);
        dateBar= findViewById(R.id.number_progress_date);
        likenessBar = findViewById(R.id.number_progress_likeness);

        // Starts an asynchronous read; the icons and bars keep their layout defaults until the
        // callback arrives.
        setOverallPrimeness();


        // simpleCallbackItemTouchHelper is an instance field initialized during construction, so
        // it is already non-null when onCreate reaches this line.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallbackItemTouchHelper);


        mRecyclerView = findViewById(R.id.thoughtsRecycler);
        mRecyclerView.setNestedScrollingEnabled(false);
        //message auto resizes to the contents withen it, if true then recylce stays the same size and
        // only message boxes stretch to the size of the text
        mRecyclerView.setHasFixedSize(true);
        thoughtsLayoutManager = new LinearLayoutManager(viewThoughts.this);
        //this will set the final layout
        mRecyclerView.setLayoutManager(thoughtsLayoutManager);
        //the data that goes into the adapter
        mThoughtsAdapter = new ThoughtsAdapter(getDataSetMatches(), viewThoughts.this);
        //now we set the adapter
        mRecyclerView.setAdapter(mThoughtsAdapter);
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Loading starts only after the RecyclerView, adapter and touch helper are wired up.
        getThoughtsId();

    }


    /**
     * Rows can be dragged up or down and swiped only to the right; the swipe direction argument is
     * ignored by onSwiped.
     */
    ItemTouchHelper.SimpleCallback simpleCallbackItemTouchHelper= new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // onMove reorders only the local list; nothing is written to Firebase, so the new
            // order is lost on reload.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Example: with [A, B, C], moving from 2 to 0 removes C to give [A, B], then inserts
            // it at 0 to give [C, A, B].
            Rating passedChat = resultsMatches.remove(fromPosition);
            // The row ends at the target's position, as notifyItemMoved shows it.
            resultsMatches.add(toPosition, passedChat);
            mThoughtsAdapter.notifyItemMoved(fromPosition, toPosition);

            // Returning true accepts the move so the helper keeps the dragged row at its new
            // place.
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // The swipe does not remove the row here; showDiag decides between removal and
            // restoring the row once the user's counter has been read.
            showDiag(viewHolder.getAdapterPosition());
        }
    };


    /**
     * Reads users/<uid> once, then shows either a confirmation dialog or a refusal, depending on
     * whether the thoughts counter is at least 1; index is the swiped row's adapter position.
     */
    private void showDiag(final int index){
        // Kept as a final reference because the confirm handler writes the reset counter back to
        // this same node.
        final DatabaseReference dbs = FirebaseDatabase.getInstance().getReference().child("users")
                .child(currentUID);
        dbs.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // If the user node is absent no dialog is shown and the swiped row is not rebound.
                if (dataSnapshot.exists()) {
                    // The counter is parsed through toString, so it works whether the database
                    // stores it as a number or as a numeric string.
                    int count = Integer.valueOf(dataSnapshot.child("thoughts").getValue().toString());
                    if (count >= 1) {
                        // setContentView inflates a fresh layout on every swipe, so the nope
                        // button hidden by the refusal branch is visible again here.
                        epicDiag.setContentView(R.layout.dialog_are_you_sure);
                        TextView textView = epicDiag.findViewById(R.id.diagcontent);
                        textView.setText("Are you sure you want to remove this thought?");
                        yup = epicDiag.findViewById(R.id.yup);
                        yup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Must run before the local remove below, because removeMatchData
                                // reads the entry's id from resultsMatches at this index
                                // synchronously.
                                removeMatchData(index);
                                resultsMatches.remove(index);
                                // A full refresh is used because every row after index shifts up
                                // by one.
                                mThoughtsAdapter.notifyDataSetChanged();
                                Map<String, Object> update = new HashMap<>();
                                // Resets the counter to 0, so the next swipe lands in the refusal
                                // branch until something else raises thoughts again.
                                update.put("thoughts", 0);
                                dbs.updateChildren(update);
                                epicDiag.dismiss();
                            }
                        });
                        nope = epicDiag.findViewById(R.id.nope);
                        nope.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                epicDiag.dismiss();
                                // Rebinding the row brings back the view that the swipe moved off
                                // screen.
                                mThoughtsAdapter.notifyItemChanged(index);
                            }
                        });
                        // A transparent window background leaves only the layout's own drawing
                        // visible instead of the default dialog frame.
                        epicDiag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        epicDiag.show();
                    }
                    else{
                        // Refusal branch for a counter of 0 or below: one Ok button that only
                        // dismisses and restores the row.
                        epicDiag.setContentView(R.layout.dialog_are_you_sure);
                        TextView textView = epicDiag.findViewById(R.id.diagcontent);
                        textView.setText("You are unable to remove this thought because you have reached your maximum amount for this month.");
                        nope = epicDiag.findViewById(R.id.nope);
                        nope.setVisibility(View.GONE);
                        yup = epicDiag.findViewById(R.id.yup);
                        yup.setText("Ok");
                        yup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                epicDiag.dismiss();
                                mThoughtsAdapter.notifyItemChanged(index);
                            }
                        });
                        epicDiag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        epicDiag.show();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Reads users/<uid>/overall once and sets each category icon by the whole-number band of its
     * score and each bar by the fraction within that band. All five children are expected to hold
     * numeric values, since each is read with getValue().toString() before parsing.
     */
    private void setOverallPrimeness() {
       final DatabaseReference dbs= FirebaseDatabase.getInstance().getReference().child("users")
               .child(FirebaseAuth.getInstance().getUid()).child("overall");
        dbs.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                double chatRating = Double.valueOf(dataSnapshot.child("chatRating").getValue().toString());
                double dateRating = Double.valueOf(dataSnapshot.child("dateRating").getValue().toString());
                double dressRating = Double.valueOf(dataSnapshot.child("dressRating").getValue().toString());
                double likenessRating = Double.valueOf(dataSnapshot.child("likenessRating").getValue().toString());
                double oRating = Double.valueOf(dataSnapshot.child("oRating").getValue().toString());
                // The long literal 0L is promoted to 0.0 for the comparison. Example: chatRating
                // 3.42 falls in the 3.0 to 4.0 band, so the icon is primate3main and the bar gets
                // generatePercent(3.0, 3.42), which is 40.
                if (chatRating >= 0L && chatRating<1.0) {
                    oConversation.setImageResource(R.drawable.primate0main);
                    conversationBar.setProgress(generatePercent(0.0, chatRating));
                }
                else if(chatRating>=1.0 && chatRating<2.0){
                    oConversation.setImageResource(R.drawable.primate1main);
                    conversationBar.setProgress(generatePercent(1.0, chatRating));
                }
                else if(chatRating>=2.0 && chatRating<3.0){
                    oConversation.setImageResource(R.drawable.primate2main);
                    conversationBar.setProgress(generatePercent(2.0, chatRating));
                }
                else if(chatRating>=3.0 && chatRating<4.0){
                    oConversation.setImageResource(R.drawable.primate3main);
                    conversationBar.setProgress(generatePercent(3.0, chatRating));
                }
                else if(chatRating>=4.0 && chatRating<5.0){
                    oConversation.setImageResource(R.drawable.primate4main);
                    conversationBar.setProgress(generatePercent(4.0, chatRating));
                }
                else if(chatRating==5.0){
                    oConversation.setImageResource(R.drawable.primate5main);
                    conversationBar.setProgress(100);
                }
                else{
                    oConversation.setImageResource(R.drawable.primate0main);
                }

                // Same banding as the conversation score, applied to dress.
                if (dressRating >= 0L && dressRating<1.0) {
                    oDress.setImageResource(R.drawable.primate0main);
                    dressBar.setProgress(generatePercent(0.0, dressRating));
                }
                else if(dressRating>=1.0 && dressRating<2.0){
                    oDress.setImageResource(R.drawable.primate1main);
                    dressBar.setProgress(generatePercent(1.0, dressRating));
                }
                else if(dressRating>=2.0 && dressRating<3.0){
                    oDress.setImageResource(R.drawable.primate2main);
                    dressBar.setProgress(generatePercent(2.0, dressRating));
                }
                else if(dressRating>=3.0 && dressRating<4.0){
                    oDress.setImageResource(R.drawable.primate3main);
                    dressBar.setProgress(generatePercent(3.0, dressRating));
                }
                else if(dressRating>=4.0 && dressRating<5.0){
                    oDress.setImageResource(R.drawable.primate4main);
                    dressBar.setProgress(generatePercent(4.0, dressRating));
                }
                else if(dressRating==5.0){
                    oDress.setImageResource(R.drawable.primate5main);
                    dressBar.setProgress(100);
                }
                else{
                    oDress.setImageResource(R.drawable.primate0main);
                }

                if(dateRating >= 0L && dateRating<1.0) {
                    oDate.setImageResource(R.drawable.primate0main);
                    dateBar.setProgress(generatePercent(0.0, dateRating));
                }
                else if(dateRating>=1.0 && dateRating<2.0){
                    oDate.setImageResource(R.drawable.primate1main);
                    dateBar.setProgress(generatePercent(1.0, dateRating));
                }
                else if(dateRating>=2.0 && dateRating<3.0){
                    oDate.setImageResource(R.drawable.primate2main);
                    dateBar.setProgress(generatePercent(2.0, dateRating));
                }
                else if(dateRating>=3.0 && dateRating<4.0){
                    oDate.setImageResource(R.drawable.primate3main);
                    dateBar.setProgress(generatePercent(3.0, dateRating));
                }
                else if(dateRating>=4.0 && dateRating<5.0){
                    oDate.setImageResource(R.drawable.primate4main);
                    dateBar.setProgress(generatePercent(4.0, dateRating));
                }
                else if(dateRating==5.0){
                    oDate.setImageResource(R.drawable.primate5main);
                    dateBar.setProgress(100);
                }
                else{
                    oDate.setImageResource(R.drawable.primate0main);
                }

                if (likenessRating >= 0L && likenessRating<1.0) {
                    oLikeness.setImageResource(R.drawable.primate0main);
                    likenessBar.setProgress(generatePercent(0.0, likenessRating));
                }
                else if(likenessRating>=1.0 && likenessRating<2.0){
                    oLikeness.setImageResource(R.drawable.primate1main);
                    likenessBar.setProgress(generatePercent(1.0, likenessRating));
                }
                else if(likenessRating>=2.0 && likenessRating<3.0){
                    oLikeness.setImageResource(R.drawable.primate2main);
                    likenessBar.setProgress(generatePercent(2.0, likenessRating));

                }
                else if(likenessRating>=3.0 && likenessRating<4.0){
                    oLikeness.setImageResource(R.drawable.primate3main);
                    likenessBar.setProgress(generatePercent(3.0, likenessRating));
                }
                else if(likenessRating>=4.0 && likenessRating<5.0){
                    oLikeness.setImageResource(R.drawable.primate4main);
                    likenessBar.setProgress(generatePercent(4.0, likenessRating));
                }
                else if(likenessRating==5.0){
                    oLikeness.setImageResource(R.drawable.primate5main);
                    likenessBar.setProgress(100);
                }
                else{
                    oLikeness.setImageResource(R.drawable.primate0main);
                }

                // The overall score only chooses an icon; there is no bar for it, so
                // generatePercent is not called.
                if(oRating >= 0L && oRating<1.0) {
                    oPrimeness.setImageResource(R.drawable.primate0main);
                }
                else if(oRating>=1.0 && oRating<2.0){
                    oPrimeness.setImageResource(R.drawable.primate1main);
                }
                else if(oRating>=2.0 && oRating<3.0){
                    oPrimeness.setImageResource(R.drawable.primate2main);
                }
                else if(oRating>=3.0 && oRating<4.0){
                    oPrimeness.setImageResource(R.drawable.primate3main);
                }
                else if(oRating>=4.0 && oRating<5.0){
                    oPrimeness.setImageResource(R.drawable.primate4main);
                }
                else if(oRating==5.0){
                    oPrimeness.setImageResource(R.drawable.primate5main);
                }
                else{
                    oPrimeness.setImageResource(R.drawable.primate0main);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Maps the fractional part of a rating to a bar percentage in steps of 5, rounding down. For
     * example, generatePercent(3.0, 3.42) gives a total of 0.42 and returns 40. Any total below
     * 0.1 returns 0.
     */
    private int generatePercent(double intBase, double ratingNumber){
        int percentPopulate=0;
        // Each caller passes the lower edge of the band the rating fell in, so total lies in [0,
        // 1) for banded ratings.
        double total = ratingNumber-intBase;
        Log.d("percent", String.valueOf(total));
        // Negative totals also land here and return 0.
        if(total<.1){
            percentPopulate=0;
        }
        else if(total>= .1 && total<.15){
             percentPopulate=10;
        }
        else if (total>= .15 && total< .2){
                percentPopulate=15;

        }
        else if(total>= .2 && total<.25){
                percentPopulate=20;

        }
        else if (total>= .25 && total < .3){
                percentPopulate=25;

        }
        else if (total>= .30 && total < .35){
                percentPopulate=30;

        }
        else if (total>= .35 && total < .4){
                percentPopulate=35;

        }
        else if (total>= .4 && total < .45){
                percentPopulate=40;

        }
        else if (total>= .45 && total < .5){
                percentPopulate=45;

        }
        else if (total>= .50 && total < .55){
                percentPopulate=50;

        }
        else if (total>= .55 && total < .6){
                percentPopulate=55;

        }
        else if (total>= .6 && total < .65){
                percentPopulate=60;

        }
        else if (total>= .65 && total < .7){
                percentPopulate=65;

        }
        else if (total>= .7 && total < .75){
                percentPopulate=70;

        }
        else if (total>= .75 && total < .8){
                percentPopulate=75;

        }
        else if (total>= .8 && total < .85){
               percentPopulate=80;
        }
        else if (total>= .85 && total < .9){
                percentPopulate=85;
        }
        else if (total>= .9 && total < .95){
                percentPopulate=90;
        }
        else if (total>= .95){
                percentPopulate=95;
        }
        return percentPopulate;
    }

    /**
     * Deletes or blanks the remote entry for the row at index. The id is read synchronously, but
     * the Firebase work happens later in a callback.
     */
    private void removeMatchData(final int index){
        try {
            // An index outside the list throws here; the catch below swallows it, and nothing is
            // written.
            String id = resultsMatches.get(index).getId();
            final DatabaseReference dbs = FirebaseDatabase.getInstance().getReference().child("ratings")
                    .child(currentUID);
            final DatabaseReference newDbs = FirebaseDatabase.getInstance().getReference().child("ratings")
                    .child(currentUID).child(id);
            // Reads the whole ratings/<uid> node only to count how many entries it holds.
            dbs.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // With more than one entry, the child can be removed outright and its siblings
                    // keep ratings/<uid> in existence.
                    if (dataSnapshot.getChildrenCount() > 1) {
                        newDbs.removeValue();
                    } else {
                        Map<String, Object> updates = new HashMap<>();
                        updates.put("chat", 0);
                        updates.put("date", 0);
                        updates.put("dress", 0);
                        updates.put("likeness", 0);
                        newDbs.updateChildren(updates);
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
        catch (Exception e){
        }
    }

    /**
     * Lists the keys under ratings/<uid> and hands each one to FetchMatchInformation, which reads
     * that child again in a separate request.
     */
    private void getThoughtsId() {
        DatabaseReference mCurrentMatchDB = FirebaseDatabase.getInstance().getReference().child("ratings")
                .child(FirebaseAuth.getInstance().getUid());

        mCurrentMatchDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Each child starts its own asynchronous read, so rows are appended in the
                    // order the responses return.
                    for (DataSnapshot match : dataSnapshot.getChildren()) {
                        FetchMatchInformation(match.getKey());
                    }
                } else if (!dataSnapshot.exists()) {
                    showInfoDiag();

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    private void showInfoDiag() {
    }

    /**
     * Reads ratings/<uid>/<key> once and turns its four scores into a Rating appended to
     * resultsMatches.
     */
    private void FetchMatchInformation(String key) {
        Log.d("DATASNAPSHOT11", "here1");
        DatabaseReference userDb = FirebaseDatabase.getInstance().getReference().child("ratings")
                .child(FirebaseAuth.getInstance().getUid()).child(key);
        userDb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    double dress ;
                    double chat ;
                    double date  ;
                    double likeness  ;
                    Log.d("DATASNAPSHOT11", "here2");
                    // A missing score child is treated as 0 rather than skipping the entry; an
                    // entry zeroed by removeMatchData therefore still shows up as a row.
                    if(dataSnapshot.child("chat").getValue()!=null){
                         chat = Double.valueOf(dataSnapshot.child("chat").getValue().toString());
                        Log.d("DATASNAPSHOT11", "chat" + chat);
                    }
                    else{
                        // The long literal 0L widens to 0.0 in the double.
                        chat =0L;
                    }
                    if(dataSnapshot.child("date").getValue()!=null){
                        date = Double.valueOf(dataSnapshot.child("date").getValue().toString());
                        Log.d("DATASNAPSHOT11", "date" + date);
                    }
                    else{
                        date =0L;
                    }
                    Log.d("DATASNAPSHOT11", "here3");
                    if(dataSnapshot.child("dress").getValue()!=null){
                        dress = Double.valueOf(dataSnapshot.child("dress").getValue().toString());
                        Log.d("DATASNAPSHOT11", "dress" + dress);
                    }
                    else{
                        dress =0L;
                    }
                    Log.d("DATASNAPSHOT11", "here4");
                    if(dataSnapshot.child("likeness").getValue()!=null){
                        likeness = Double.valueOf(dataSnapshot.child("likeness").getValue().toString());
                        Log.d("DATASNAPSHOT11", "likeness" + likeness);
                    }
                    else{
                        likeness =0L;
                    }
                    // The snapshot key is the same key passed in, stored so removeMatchData can
                    // later address this child.
                    String id = dataSnapshot.getKey();
                    // The constructor receives the scores in the order chat, dress, likeness,
                    // date, which differs from the order they are read above.
                    Rating rating = new Rating(1, chat, dress, likeness, date);
                    rating.setId(id);
                    resultsMatches.add(rating);
                    // A full refresh is sent for each appended row, because entries arrive one at
                    // a time from separate callbacks.
                    mThoughtsAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
