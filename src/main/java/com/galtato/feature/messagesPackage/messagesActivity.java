/*
 * Shows the signed-in user's matches as a vertical list loaded from Firebase Realtime Database,
 * and lets the user drag rows to reorder them or swipe a row right to unmatch after confirming.
 * onCreate wires the buttons and list, attaches the swipe helper, then calls getUserMatchId, which
 * reads the user's matches node and calls FetchMatchInformation once per match key. Each of those
 * reads appends one MatchesObject to resultsMatches, the same list the adapter holds, and
 * refreshes the adapter. A right swipe opens showDiag, whose confirm button calls removeMatchData
 * before dropping the row locally. Both dialogs share the single Dialog epicDiag, and each call
 * replaces its content view.
 */
package com.galtato.feature.messagesPackage;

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

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galtato.feature.Date.DateManager;
import com.galtato.feature.Login;
import com.galtato.feature.Matches.MainActivity;
import com.galtato.feature.R;

import java.util.ArrayList;
import java.util.List;

public class messagesActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mMessagesLayoutManager;
    private RecyclerView.Adapter mMessagesAdapter;
    private ImageButton menuButton, dateMgr;
    PopupMenu optionMenu;
    private Button yup, nope;
    Dialog epicDiag;
    /**
     * Written by the outer read in removeMatchData and read by the nested chat lookup it starts,
     * so both listeners see the same value through this field.
     */
    private String chatID;
    private String currentUserID;
    /**
     * Rows can be dragged up or down and swiped only to the right; a left swipe is not enabled.
     */
    ItemTouchHelper.SimpleCallback simpleCallbackItemTouchHelper = new ItemTouchHelper.SimpleCallback (ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int position = viewHolder.getAdapterPosition();
            int newPosition = target.getAdapterPosition();

            // Removing then inserting moves the row rather than swapping it: with [A,B,C],
            // dragging row 0 to 2 gives [B,C] and then [B,C,A].
            MatchesObject matchesObject = resultsMatches.remove(position);

            // The row ends at the target's position, as notifyItemMoved shows it.
            resultsMatches.add(newPosition, matchesObject);
            mMessagesAdapter.notifyItemMoved(position,newPosition);

            return true;
        }


        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The swipe itself removes nothing; the row stays swiped out until the dialog's
            // confirm or cancel button redraws or removes it.
            showDiag(viewHolder.getAdapterPosition());

        }
    };
    /**
     * Passed to the adapter by getDataSetMatches in onCreate, so every change here reaches the
     * screen after a notify call.
     */
    private ArrayList<MatchesObject> resultsMatches = new ArrayList<MatchesObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_messages);

        dateMgr = findViewById(R.id.messageThought);
        dateMgr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDateManager();
            }

        });
        // One Dialog instance is reused for both the info dialog and the confirm dialog.
        epicDiag = new Dialog(this);
        yup = findViewById(R.id.yup);
        nope = findViewById(R.id.nope);

        menuButton = findViewById(R.id.messageMenu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new PopupMenu is built on every tap and anchored to the menu button.
                optionMenu = new PopupMenu(messagesActivity.this, menuButton);
                optionMenu.getMenuInflater().inflate(R.menu.popup_menu2, optionMenu.getMenu());

                optionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Item one closes this screen, item two is consumed with no action, item
                        // three signs out and opens Login; any other item returns false so the
                        // menu treats it as unhandled.
                        if (item.getItemId() == R.id.one) {
                            finish();
                            return true;
                        } else if (item.getItemId() == R.id.two) {
                            return true;
                        } else if (item.getItemId() == R.id.three) {
                            // Sign-out happens before Login starts; backtoMenu does not finish
                            // this activity.
                            FirebaseAuth.getInstance().signOut();
                            backtoMenu();
                            return true;
                        }


                        return false;
                    }
                });
                optionMenu.show();
            }

        });

        // Every database path in this class is built under this id.
        currentUserID = FirebaseAuth.getInstance().getUid();
        //swipes feature for matches
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallbackItemTouchHelper);

        mRecyclerView = findViewById(R.id.messageRecycler);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        mMessagesLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mMessagesLayoutManager);
        // The adapter gets resultsMatches itself, which is still empty at this point.
        mMessagesAdapter = new MessagesViewAdapter(getDataSetMatches(), this);
        mRecyclerView.setAdapter(mMessagesAdapter);
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        //itemastouchhelper part 2
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        // Loading starts only after the adapter is attached, because each completed read calls
        // notifyDataSetChanged on it.
        getUserMatchId();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list from resultsMatches whenever the screen returns to the foreground.
        mMessagesAdapter.notifyDataSetChanged();
    }

    //diag for information
    private void showInfoDiag(){

        // Shown when the user has no matches; its ok button only dismisses the dialog.
        epicDiag.setContentView(R.layout.diag_messageinfo);
        yup = epicDiag.findViewById(R.id.ok);
            yup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    epicDiag.dismiss();

                }
            });
        // Replaces the dialog window's default background with a transparent one; the confirm
        // dialog does the same.
        epicDiag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        epicDiag.show();
    }

    private void showDiag(int position){
        epicDiag.setContentView(R.layout.dialog_are_you_sure);
        yup = epicDiag.findViewById(R.id.yup);
        yup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must run before the local remove, because removeMatchData reads
                // resultsMatches.get(position) to find the other user's id; swapping the two lines
                // would target the next row's user.
                removeMatchData(position);
                resultsMatches.remove(position);
                mMessagesAdapter.notifyDataSetChanged();
                epicDiag.dismiss();
            }
        });

        nope = epicDiag.findViewById(R.id.nope);
        nope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                epicDiag.dismiss();
                // Rebinding the row brings the swiped-out view back into place.
                mMessagesAdapter.notifyItemChanged(position);


            }
        });
        epicDiag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        epicDiag.show();
    }

    /**
     * Deletes the current user's like for the swiped user at once, then reads the matches node to
     * find the shared ChatId. With no ChatId it unmatches both sides straight away. With a ChatId
     * it reads the chat, and deletes the chat, its chatNotification entry and both match entries
     * only when the chat has no flag child. When the chat node is missing it still unmatches both
     * sides.
     */
    private void removeMatchData(int position) {
        try {
            String userID = resultsMatches.get(position).getId();

            // match is the current user's matches node and matchRemove the other user's;
            // getParent() on each reaches that user's connections node, where each side's
            // dislikeBy records the other user's id.
            final DatabaseReference match = FirebaseDatabase.getInstance().getReference().child("users").child(currentUserID).child("connections").child("matches");
            final DatabaseReference matchRemove = FirebaseDatabase.getInstance().getReference().child("users").child(userID).child("connections").child("matches");
            final DatabaseReference likeRemove = FirebaseDatabase.getInstance().getReference().child("users").child(currentUserID).child("connections").child("like").child(userID);
            final DatabaseReference chatdb = FirebaseDatabase.getInstance().getReference().child("chat");
            // Runs before the read and whatever it finds.
            likeRemove.removeValue();
            match.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Log.d("tag22", String.valueOf(dataSnapshot.hasChild("ChatId")));
                    // When the matches node is empty, nothing beyond the like removal happens.
                    if(dataSnapshot.exists()){
                        Log.d("CHAT", userID);
                    if(dataSnapshot.child(userID).child("ChatId").exists()){
                        chatID = dataSnapshot.child(userID).child("ChatId").getValue().toString();
                    }else{
                        Log.d("CHAT", "No Chat ID FOUND");
                        match.child(userID).removeValue();
                        match.getParent().child("dislikeBy").child(userID).setValue(true);
                        matchRemove.getParent().child("dislikeBy").child(currentUserID).setValue(true);
                        matchRemove.child(currentUserID).removeValue();
                        // Skips the chat lookup, since there is no chat id to read.
                        return;
                    }

                    FirebaseDatabase.getInstance().getReference().child("chat").child(chatID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if(snapshot.exists()){

                                // When flag exists, the chat and both match entries stay in the
                                // database, although showDiag has already removed the row from the
                                // local list.
                                if(!snapshot.child("flag").exists()) {
                                    chatdb.child(chatID).removeValue();
                                    // The notification entry is keyed by the same chat id under
                                    // chat/chatNotification.
                                    chatdb.child("chatNotification").child(chatID).removeValue();

                                    match.child(userID).removeValue();
                                    match.getParent().child("dislikeBy").child(userID).setValue(true);
                                    matchRemove.getParent().child("dislikeBy").child(currentUserID).setValue(true);
                                    matchRemove.child(currentUserID).removeValue();
                                }

                            }else{
                                Log.d("CHAT", "error");
                                match.child(userID).removeValue();
                                match.getParent().child("dislikeBy").child(userID).setValue(true);
                                matchRemove.getParent().child("dislikeBy").child(currentUserID).setValue(true);
                                matchRemove.child(currentUserID).removeValue();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });

        }catch (NullPointerException e){
            // The try covers only the synchronous setup; the listener callbacks run later and are
            // outside this catch.
            Log.d("Exception", "No chat available");
        }


    }

    private void getUserMatchId(){
        // Reads the matches node once; each child key is the id of a matched user.
        FirebaseDatabase.getInstance().getReference().child("users").child(currentUserID).child("connections").child("matches")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            for(DataSnapshot match : dataSnapshot.getChildren()){
                                // One separate read per match, so rows are appended in the order
                                // the reads complete.
                                FetchMatchInformation(match.getKey());
                            }
                        }else

                        if(!dataSnapshot.exists()){
                            // No matches node at all shows the info dialog instead of an empty
                            // list.
                            showInfoDiag();

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads the whole user node once and builds one row from it.
     */
    private void FetchMatchInformation(String key) {
        FirebaseDatabase.getInstance().getReference().child("users").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String userID = dataSnapshot.getKey();
                    // Missing fields keep these defaults: empty strings and a rating of 0.
                    String name = "";
                    String age = "";
                     String photo = "";
                    String chatId = "";
                    int overallrating = 0;
                    if(dataSnapshot.child("firstname").getValue()!= null){
                        name = dataSnapshot.child("firstname").getValue().toString();
                    }
                    if(dataSnapshot.child("age").getValue()!= null){
                        age = dataSnapshot.child("age").getValue().toString();
                    }
                    if(dataSnapshot.child("photo1URI").getValue()!= null){
                        photo = dataSnapshot.child("photo1URI").getValue().toString();
                    }

                    // The chat id is taken from the other user's matches entry for the current
                    // user.
                    if(dataSnapshot.child("connections").child("matches").child(currentUserID).child("ChatId").getValue()!= null){
                        chatId = dataSnapshot.child("connections").child("matches").child(currentUserID).child("ChatId").getValue().toString();

                    }
                    if(dataSnapshot.child("overall").child("oRating").getValue()!= null){
                        // The stored value goes through its text form and a double, then is cast,
                        // which truncates toward zero: 4.7 becomes 4, and "3" becomes 3.
                        overallrating = (int) Double.valueOf(dataSnapshot.child("overall").child("oRating").getValue().toString()).doubleValue();
                    }

                    MatchesObject obj = new MatchesObject(name,age, photo, userID);

                    obj.setChatId(chatId);
                    obj.setoRating(overallrating);
                    resultsMatches.add(obj);
                    // The whole list is redrawn once for each match loaded.
                    mMessagesAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }



    private void backtoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Finishing here means the back button from DateManager does not return to this screen.
     */
    private void toDateManager(){
        Intent intent = new Intent(this, DateManager.class);
        startActivity(intent);
        finish();
    }
    /**
     * Unlike the other navigation methods, this one leaves the activity running beneath Login.
     */
    private void backtoMenu() {
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
    }
    /**
     * Returns the live list rather than a copy, so the adapter and this activity share one list.
     */
    private List<MatchesObject> getDataSetMatches() {
        return resultsMatches;
    }


}
