/*
 * Runs a one-to-one chat with a single match. It takes the match's details from the launching
 * intent and the message thread from the Firebase Realtime Database. onCreate wires the buttons,
 * then getChatId looks up the chat key stored under the current user's match entry; only after
 * that key arrives does getChatMessages start streaming messages into resultsChat for the adapter,
 * and only then will sendMessage write anything. Counters shared by the send and receive paths cap
 * how many messages can be sent, and they reveal the rating and date buttons once the thread holds
 * more than ten messages including one from the match. Side dialogs let the user rate the chat or
 * report the match, and reporting also unlinks and blocks both users.
 */
package com.galtato.feature.Chat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.hsalf.smilerating.SmileRating;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.galtato.feature.Date.dateArrange;
import com.galtato.feature.Login;
import com.galtato.feature.Matches.MainActivity;
import com.galtato.feature.R;
import com.galtato.feature.Rating.AddThought;
import com.galtato.feature.Report;
import com.galtato.feature.messagesPackage.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends AppCompatActivity {

    /**
     * matchId, matchName, matchAge and matchURI come from the intent extras; chatId stays null
     * until getChatId reads it, and sendMessage returns early while it is null.
     */
    private String currentUserID, matchId, chatId, matchName, matchAge, matchURI;

    /**
     * databaseChat starts at the chat root and is rebound to chat/{chatId} by getChatId, so pushes
     * and the message listener both hang off that one chat's node; the other references are fixed
     * in onCreate from matchId and the signed-in user's id.
     */
    private DatabaseReference databaseUser, databaseChat, databaseRating, databaseMet, databaseRatingCheck;

    /**
     * thoughtButton is reassigned to the done-state view after a chat rating is confirmed, so
     * later code that shows or hides it then acts on that view.
     */
    private ImageButton mSendButton, thoughtButton, menuButton, reportButton, dateButton;

    private EditText mSendEditText, reportText;

    /**
     * These start as views of the activity layout and are looked up again from the dialog each
     * time a dialog is built.
     */
    Button yup,nope,chatratingconfirm;

    PopupMenu optionMenu;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mChatAdapter;
    private RecyclerView.LayoutManager mChatLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private CircularImageView matchPic;

    /**
     * One Dialog is reused for both the rating and the report popup; each show method replaces its
     * content view before showing it.
     */
    Dialog epicDiag;

    int warning = 0;
    /**
     * Counts sends made by this instance only; sendMessage compares it against 10 and 30.
     */
    int messageCounter = 0;
    /**
     * Starts at 1 and drops to 0 the first time the rating and date buttons fade in, so the
     * animation runs once and later messages only keep them visible.
     */
    int counter = 1;
    /**
     * Becomes true once more than ten messages are loaded and at least one of them was not written
     * by the current user; it lifts the ten-message stop in sendMessage.
     */
    boolean reviewResult = false;
    long firstMessageTimestamp;
    long lastMessageTimestamp;

    private SmileRating smileRating;
    /**
     * Kept so onDestroy can detach it from databaseChat.
     */
    private ChildEventListener chatListener;

    /**
     * Backing list handed to ChatViewAdapter through getDataSetChat, so appending here and calling
     * notifyDataSetChanged is how new messages reach the screen.
     */
    private ArrayList<ChatObject> resultsChat = new ArrayList<ChatObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        epicDiag = new Dialog(this);

        yup = findViewById(R.id.yes);
        nope = findViewById(R.id.no);
        chatratingconfirm = findViewById(R.id.chatratingconfirm);
        smileRating = findViewById(R.id.chatRating);

        reportText = findViewById(R.id.reportinput);



        // getExtras() must be non-null: the launcher must pass matchId, name, age and displayPic.
        matchId = getIntent().getExtras().getString("matchId");
        matchName = getIntent().getExtras().getString("name");
        matchAge = getIntent().getExtras().getString("age");
        matchPic = findViewById(R.id.displayImageMessages);

        thoughtButton = findViewById(R.id.messageThought);
        // This default handler opens the rating dialog; checkifmet may later replace it with one
        // that opens AddThought.
        thoughtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThoughtDiag();
            }
        });

        dateButton = findViewById(R.id.messageHeart);

        reportButton = findViewById(R.id.messageReport);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiag();
            }
        });

        menuButton = findViewById(R.id.messageMenu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh PopupMenu is built on each press and anchored to the menu button.
                optionMenu = new PopupMenu(ChatActivity.this,menuButton);
                optionMenu.getMenuInflater().inflate(R.menu.popup_menu2,optionMenu.getMenu());
                optionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    public boolean onMenuItemClick(MenuItem item) {

                        // Item one returns to MainActivity and closes this screen, item two is
                        // consumed without action, and item three signs out and opens Login
                        // without finishing this activity; any other item is reported as
                        // unhandled.
                        if (item.getItemId()==R.id.one) {
                            backtoMain();
                            return true;
                        } else if (item.getItemId()==R.id.two){
                            return true;
                        } else if (item.getItemId()==R.id.three){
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

        matchURI = getIntent().getExtras().getString("displayPic");
        // thumbnail(0.4f) makes Glide show a copy at 40 percent of full size while the full image
        // loads.
        Glide.with(this).load(matchURI).thumbnail(0.4f).into(matchPic);

        // getCurrentUser() is dereferenced directly, so this screen must only be opened by a
        // signed-in user.
        currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Path users/{me}/connections/matches/{matchId}/ChatId holds the key under which this
        // pair's messages live in chat.
        databaseUser = FirebaseDatabase.getInstance().getReference().child("users").child(currentUserID).child("connections").child("matches").child(matchId).child("ChatId");

        databaseChat = FirebaseDatabase.getInstance().getReference().child("chat");

        // The rating this user gave the match for the chat, stored at ratings/{matchId}/{me}/chat;
        // databaseRatingCheck is its parent, which may also hold a date rating.
        databaseRating = FirebaseDatabase.getInstance().getReference().child("ratings").child(matchId).child(currentUserID).child("chat");

        databaseRatingCheck = FirebaseDatabase.getInstance().getReference().child("ratings").child(matchId).child(currentUserID);

        // Children of hasMet are match ids; checkifmet tests for this match's id.
        databaseMet = FirebaseDatabase.getInstance().getReference().child("users").child(currentUserID).child("hasMet");

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToDate();
            }
        });

        mSendEditText = findViewById(R.id.messageText);
        mSendButton = findViewById(R.id.send);

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        mRecyclerView = findViewById(R.id.ChatRecycler);
        mRecyclerView.setNestedScrollingEnabled(true);
        mRecyclerView.setHasFixedSize(false);
        linearLayoutManager = new LinearLayoutManager(this);
        mChatLayoutManager = linearLayoutManager;
        mRecyclerView.setLayoutManager(mChatLayoutManager);
        mChatAdapter = new ChatViewAdapter(getDataSetChat(), ChatActivity.this);
        mRecyclerView.setAdapter(mChatAdapter);
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(20));

        // Both reads are asynchronous: getChatId's callback starts the message listener, and
        // checkRating may change the rating button after the layout is already shown.
        getChatId();

        checkRating();

    }

    /**
     * Reads the whole ratings/{matchId}/{me} node once. With both date and chat ratings present,
     * the rating button shows the fully done image and is disabled; with only a chat rating it
     * shows the partly done image, is disabled, and checkifmet may re-enable it. With no chat
     * rating, or no node at all, the button keeps its rating-dialog handler.
     */
    private void checkRating() {
        databaseRatingCheck.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.child("date").exists() && dataSnapshot.child("chat").exists()) {
                        thoughtButton.setImageResource(R.drawable.thoughtreviewdonetotal);
                        thoughtButton.setEnabled(false);
                    } else if (dataSnapshot.child("chat").exists()) {
                        thoughtButton.setImageResource(R.drawable.thoughtreviewdone);
                        Log.d("REVIEW", "1");
                        thoughtButton.setEnabled(false);
                        checkifmet();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Re-enables the rating button only when hasMet contains matchId, swapping its image and
     * pointing its click at toThoughts instead of the rating dialog; if the match is absent the
     * button stays disabled from checkRating.
     */
    private void checkifmet() {
        Log.d("REVIEW", "2");
        databaseMet.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d("REVIEW", "3");
                if (dataSnapshot.child(matchId).exists()) {
                    Log.d("REVIEW", "4");
                    thoughtButton.setImageResource(R.drawable.thoughtaddtotal);
                    thoughtButton.setEnabled(true);
                    thoughtButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toThoughts();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Passes the signed-in user, match id, name, picture URI and age to dateArrange under its own
     * key names (matchURI, matchAge), then finishes this screen so Back does not return here.
     */
    private void sendToDate() {
        Intent intent = new Intent(this,dateArrange.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", currentUserID);
        bundle.putString("matchId", matchId);
        bundle.putString("name", matchName);
        bundle.putString("matchURI", matchURI);
        bundle.putString("matchAge", matchAge);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * The confirm button becomes visible when any of the five smileys is picked, but its click
     * handler is only attached in onRatingSelected, which captures the chosen level; each new
     * selection replaces the handler, so the last level chosen is the one saved.
     */
    private void showThoughtDiag() {
        epicDiag.setContentView(R.layout.diag_chatrating);
        chatratingconfirm = epicDiag.findViewById(R.id.chatratingconfirm);
        smileRating = epicDiag.findViewById(R.id.chatRating);
        smileRating.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            @Override
            public void onSmileySelected(int smiley, boolean reselected) {
                switch (smiley) {
                    case SmileRating.GOOD:
                        chatratingconfirm.setVisibility(View.VISIBLE);
                        break;
                    case SmileRating.GREAT:
                        chatratingconfirm.setVisibility(View.VISIBLE);
                        break;
                    case SmileRating.OKAY:
                        chatratingconfirm.setVisibility(View.VISIBLE);
                        break;
                    case SmileRating.TERRIBLE:
                        chatratingconfirm.setVisibility(View.VISIBLE);
                        break;
                    case SmileRating.BAD:
                        chatratingconfirm.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        smileRating.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(final int level, boolean reselected) {
                chatratingconfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes the bare level number to ratings/{matchId}/{me}/chat, the node
                        // checkRating looks for on the next visit.
                        databaseRating.setValue(level);
                        thoughtButton.setVisibility(View.INVISIBLE);
                        // The original rating button is hidden and the field now points at the
                        // separate done view, which is shown disabled.
                        thoughtButton = findViewById(R.id.messageThoughtDone);
                        thoughtButton.setVisibility(View.VISIBLE);
                        thoughtButton.setEnabled(false);
                        epicDiag.dismiss();
                    }
                });

            }
        });

        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        epicDiag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        epicDiag.show();
    }

    /**
     * The Yes button needs a non-empty reason; it then stores the report, unlinks the pair, and
     * closes both the dialog and the activity. No only dismisses the dialog.
     */
    private void showDiag() {
        epicDiag.setContentView(R.layout.diag_chat_report);
        yup = epicDiag.findViewById(R.id.yes);
        yup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
                reportText = epicDiag.findViewById(R.id.reportinput);
                String reason = reportText.getText().toString();

                if(!reason.isEmpty()) {
                    // ServerValue.TIMESTAMP is a placeholder the database replaces with its own
                    // time on write; chatId is still null here if getChatId has not yet found the
                    // chat.
                    Report report = new Report(ServerValue.TIMESTAMP, reason, chatId);
                    // Saved at reports/{matchId}/{me}, so one user holds at most one report per
                    // match and a later report overwrites the earlier one.
                    rootRef.child("reports").child(matchId).child(currentUserID).setValue(report);
                    // removeMatchData only starts its asynchronous read here; finish() below does
                    // not wait for it.
                    removeMatchData();
                    epicDiag.dismiss();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please provide a reason",Toast.LENGTH_LONG).show();
                }
            }
        });

        nope = epicDiag.findViewById(R.id.no);
        nope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                epicDiag.dismiss();
            }
        });

        epicDiag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        epicDiag.show();
    }


    /**
     * One read of the current user's match list yields this match's ChatId. The chat is then
     * flagged, each user's entry for the other is removed from their match list, and each user
     * gets the other recorded under connections/blockedBy.
     */
    private void removeMatchData() {
        final String id = matchId;
        final DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("users").child(currentUserID).child("connections").child("matches");
        final DatabaseReference db2 = FirebaseDatabase.getInstance().getReference().child("users").child(matchId).child("connections").child("matches");
        final DatabaseReference chatdb = FirebaseDatabase.getInstance().getReference().child("chat");

        db.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Taken from the snapshot rather than the chatId field, so it does not depend on
                // getChatId having answered.
                String matchChatId = dataSnapshot.child(matchId).child("ChatId").getValue().toString();
                chatdb.child(matchChatId).child("flag").setValue(true);
                db.child(id).removeValue();
                db2.child(currentUserID).removeValue();

                // getParent() of .../connections/matches is .../connections, so this writes
                // users/{matchId}/connections/blockedBy/{me} = true.
                DatabaseReference blocked2 = FirebaseDatabase.getInstance().getReference().child("users").child(matchId).child("connections").child("matches").getParent();
                blocked2.child("blockedBy").child(currentUserID).setValue(true);

                DatabaseReference blocked1 = FirebaseDatabase.getInstance().getReference().child("users").child(currentUserID).child("connections").child("matches").getParent();
                // Mirror entry: users/{me}/connections/blockedBy/{matchId} = true.
                blocked1.child("blockedBy").child(matchId).setValue(true);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Sending rules, checked in this order. The first press records firstMessageTimestamp. From 10
     * sent messages on, if no message from the match has been seen, a warning is stored with
     * chatId and sending stops. From 30 sent messages on, sending stops regardless. messageCounter
     * counts only sends made by this activity instance and starts at 0 again when the activity is
     * recreated. Until getChatId has found the chat, nothing is sent and the text is kept.
     */
    private void sendMessage() {
        if (chatId == null) {
            return;
        }

        // firstMessageTimestamp is overwritten on every press until a non-empty message is sent,
        // because messageCounter only moves past 0 on a real send; this branch otherwise sends
        // exactly as the last one, except that the timestamp comes from the device clock.
        if (messageCounter == 0) {
            //Store the time when the first message was sent
            Date d = new Date();
            firstMessageTimestamp = d.getTime();
            String sendMessageText = mSendEditText.getText().toString();
            if (!sendMessageText.isEmpty()) {
                // push() creates a new, chronologically ordered child key under chat/{chatId}, so
                // the listener in getChatMessages receives this message as an added child.
                DatabaseReference newMessageDb = databaseChat.push();

                Map newMessage = new HashMap<>();
                newMessage.put("createdBy", currentUserID);
                newMessage.put("text", sendMessageText);
                newMessage.put("timestamp", new Date().getTime());

                newMessageDb.setValue(newMessage);

                // Under chat/chatNotification/{chatId}, the sender's flag is set to true and the
                // match's flag to false.
                DatabaseReference chatNotificationDb = FirebaseDatabase.getInstance().getReference().child("chat").child("chatNotification").child(chatId);
                chatNotificationDb.child(currentUserID).setValue(true);
                chatNotificationDb.child(matchId).setValue(false);
                messageCounter++;
                mChatAdapter.notifyDataSetChanged();
            }
            mSendEditText.setText(null);
        } else if (messageCounter >= 10 && !reviewResult) {
            Toast.makeText(this, "You've sent too many messages and received a warning, wait for them to respond", Toast.LENGTH_LONG).show();
            DatabaseReference warningdb = FirebaseDatabase.getInstance().getReference().child("warnings").child(currentUserID).child("chatID");
            warningdb.setValue(chatId);
            mSendButton.setEnabled(false);
        } else if (messageCounter >= 30) {
            Toast.makeText(this, "You've sent too many messages please come back later", Toast.LENGTH_LONG).show();
            mSendButton.setEnabled(false);
        } else {
            String sendMessageText = mSendEditText.getText().toString();
            if (!sendMessageText.isEmpty()) {
                DatabaseReference newMessageDb = databaseChat.push();

                Map newMessage = new HashMap<>();
                newMessage.put("createdBy", currentUserID);
                newMessage.put("text", sendMessageText);
                // A server-resolved time; the listener later reads it back as a number through
                // Long.valueOf.
                newMessage.put("timestamp", ServerValue.TIMESTAMP);

                newMessageDb.setValue(newMessage);

                DatabaseReference chatNotificationDb = FirebaseDatabase.getInstance().getReference().child("chat").child("chatNotification").child(chatId);
                chatNotificationDb.child(currentUserID).setValue(true);
                chatNotificationDb.child(matchId).setValue(false);
                messageCounter++;
                mChatAdapter.notifyDataSetChanged();
            }
            mSendEditText.setText(null);
        }
    }

    /**
     * Runs once; if the match entry has no ChatId, the listener is never attached and chatId stays
     * null, so sendMessage does nothing.
     */
    private void getChatId() {
        databaseUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    chatId = dataSnapshot.getValue().toString();
                    // From here databaseChat points at chat/{chatId}; sendMessage's pushes and
                    // onDestroy's removeEventListener rely on this rebinding.
                    databaseChat = databaseChat.child(chatId);
                    getChatMessages();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void getChatMessages() {
        // onChildAdded is called once for each message already stored and then for each new one,
        // so the initial load and live updates take the same path.
        databaseChat.addChildEventListener(chatListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                if (dataSnapshot.exists()) {
                    String message = null;
                    long timestamp = 0L;
                    String createdBy = null;

                    // Missing fields stay null or 0; a child without text or createdBy is not
                    // shown, though it still runs the review check below.
                    if (dataSnapshot.child("text").getValue()!=null) {
                        message = dataSnapshot.child("text").getValue().toString();
                    }
                    if (dataSnapshot.child("createdBy").getValue()!=null) {
                        createdBy = dataSnapshot.child("createdBy").getValue().toString();
                    }

                    if (dataSnapshot.child("timestamp").getValue()!=null) {
                        timestamp = Long.valueOf(dataSnapshot.child("timestamp").getValue().toString());
                    }

                    if (message != null && createdBy != null) {
                        Boolean currentUserBoolean = false;
                        // Marks the message as the user's own when createdBy matches the signed-in
                        // id; the review check below counts the messages that are not.
                        if (createdBy.equals(currentUserID)) {
                            currentUserBoolean = true;
                        }
                        ChatObject newMessage = new ChatObject(message, currentUserBoolean, timestamp);
                        resultsChat.add(newMessage);
                        Log.d("messageTAG", String.valueOf(resultsChat.size()));
                        mChatAdapter.notifyDataSetChanged();
                        // Keeps the newest message in view after each addition.
                        mRecyclerView.scrollToPosition(resultsChat.size() - 1);
                    }

                    // Only considered once more than ten messages are listed; for example, on the
                    // eleventh loaded message a single message from the match sets reviewResult,
                    // and nothing sets it back to false.
                    if (resultsChat.size() > 10) {
                        for (int i = 0; i < resultsChat.size(); i++) {
                            if (!resultsChat.get(i).getCurrentUser()) {
                                reviewResult = true;
                            }
                        }

                        // The first time, both buttons fade in and counter drops to 0; afterwards
                        // the else branch just keeps them visible without animating again.
                        if (reviewResult && counter == 1) {
                            Animation thoughtAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
                            thoughtButton.startAnimation(thoughtAnim);
                            thoughtButton.setVisibility(View.VISIBLE);

                            Animation heartAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
                            dateButton.startAnimation(heartAnim);
                            dateButton.setVisibility(View.VISIBLE);

                            counter--;
                        } else if (counter == 0) {
                            thoughtButton.setVisibility(View.VISIBLE);
                            dateButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }


    /**
     * Detaches the message listener so it stops updating a destroyed screen; chatListener is only
     * set once getChatId has found a chat.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chatListener != null) {
            databaseChat.removeEventListener(chatListener);
        }
    }

    private void backtoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens AddThought with the match's and this user's ids and closes the chat.
     */
    private void toThoughts() {
        Intent intent = new Intent(this, AddThought.class);
        Bundle bundle = new Bundle();
        bundle.putString("matchUID", matchId);
        bundle.putString("myUID", currentUserID);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike the other navigation helpers, this does not call finish(), so the chat stays on the
     * back stack under Login.
     */
    private void backtoMenu() {
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
    }

    /**
     * Returns the field itself, so the adapter and onChildAdded work on the same list.
     */
    private List<ChatObject> getDataSetChat() {
        return resultsChat;
    }
}
