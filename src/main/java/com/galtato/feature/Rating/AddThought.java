/*
 * Screen where the current user rates a match on chat, dress, catfish and date using four smiley
 * widgets. onCreate reads both user ids from the intent and points db at ratings/matchUID/myUID.
 * setContent wires the buttons and widgets, and each widget's listener copies the chosen level
 * into its int field. It also starts a one-time read that hides the chat widget and its label when
 * a chat value is already stored. submit checks the stored levels and writes them as children of
 * db.
 */
package com.galtato.feature.Rating;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hsalf.smilerating.SmileRating;
import com.galtato.feature.R;

public class AddThought extends AppCompatActivity {

    private DatabaseReference db;
    private SmileRating chat;
    private TextView chatText;
    private int chatRating;
    private SmileRating dress;
    private int dressRating;
    private SmileRating catfish;
    private int catfishRating;
    private SmileRating date;
    private int dateRating;
    private TextView thoughtsTitle;
    private Button submit;
    private Button cancel;
    private String matchUID;
    private String myUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_thoughts);

        // getExtras returns null when the launching intent carries no extras, which throws here.
        // Both ids are used as path segments just below.
        matchUID = getIntent().getExtras().getString("matchUID");
        myUID = getIntent().getExtras().getString("myUID");
        // Every read and write on this screen is under this one node, which is specific to one
        // rater and one match.
        db = FirebaseDatabase.getInstance().getReference().child("ratings").child(matchUID).child(myUID);

        setContent();
    }

    private void setContent() {

        chatText = findViewById(R.id.convo);

        // Zero marks a category as not yet chosen. submit refuses to write while a required field
        // is still zero.
        chatRating = 0;
        dressRating = 0;
        catfishRating = 0;
        dateRating = 0;

        thoughtsTitle = findViewById(R.id.thoughtstitle);

        submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chat = findViewById(R.id.chatRatingThoughts);
        chat.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(int level, boolean reselected) {
                // reselected is ignored; choosing the same face again stores the same level.
                chatRating = level;
            }
        });

        dress = findViewById(R.id.dressRating);
        dress.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override public void onRatingSelected(int level, boolean reselected) {
                // Called when the user selects a new smiley
                dressRating = level;
            }
        });

        catfish = findViewById(R.id.catfishRating);
        catfish.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(int level, boolean reselected) {
                catfishRating = level;
            }
        });

        date = findViewById(R.id.dateRating);
        date.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(int level, boolean reselected) {
                dateRating = level;
            }
        });

        // The read runs asynchronously. Until it returns, the chat widget stays visible, so a
        // submit made before then requires chat and writes it again.
        db.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The chat was already rated, so it is not asked again
                if(dataSnapshot.child("chat").exists()){
                    chat.setVisibility(View.GONE);
                    chatText.setVisibility(View.GONE);
                }
            }

            // On a failed read nothing is hidden, so chat stays required and is written on submit.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Chat's visibility decides whether chat is required and written. The catfish rating is stored
     * under the "likeness" key. The screen closes only once the ratings are written.
     */
    private void submit() {
        //Add user int value
        if(chat.getVisibility() != View.GONE) {
            // All four must be nonzero. If any one is zero, a toast is shown and the method
            // returns with nothing written and the screen still open.
            if (chatRating != 0 && dressRating != 0 && catfishRating != 0 && dateRating != 0) {
                // These are four separate writes, one child each. The catfish level goes to the
                // "likeness" child.
                db.child("chat").setValue(chatRating);
                db.child("dress").setValue(dressRating);
                db.child("likeness").setValue(catfishRating);
                db.child("date").setValue(dateRating);
            } else {
                Toast.makeText(this, "You need to provide all your thoughts...", Toast.LENGTH_LONG).show();
                return;
            }
        }else{
            // Chat was already stored, so only three fields are required here and the existing
            // chat value is not overwritten.
            if (dressRating != 0 && catfishRating != 0 && dateRating != 0) {
                db.child("dress").setValue(dressRating);
                db.child("likeness").setValue(catfishRating);
                db.child("date").setValue(dateRating);
            } else {
                Toast.makeText(this, "You need to provide all your thoughts...", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Reached only from the branches that issued the writes. Both validation failures return
        // before this line.
        finish();
    }
}
