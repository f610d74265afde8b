/*
 * Shows a fading logo for two seconds, then routes the user by their Firebase sign-in state and
 * the users/{uid}/firstime flag. Signed-out users, unverified non-Facebook accounts and failed
 * database reads go to Login; users whose firstime is true go to profile setup; the rest go to
 * MainActivity, in most cases after a server timestamp is written to protected/{uid}/lastlog.
 * Every route finishes the splash screen so Back does not return to it.
 */
package com.galtato.feature;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.galtato.feature.Matches.MainActivity;

public class splashScreen extends AppCompatActivity {

    /**
     * Delay in milliseconds, the unit postDelayed expects, before the routing check runs.
     */
    private static int SPLASH_TIME_OUT = 2000;

    RelativeLayout logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash_screen);

        final FirebaseAuth auth = FirebaseAuth.getInstance();

        logo = findViewById(R.id.logo);

        Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in_animation);

        logo.startAnimation(animFadeIn);

        // The check runs on the main thread after the delay, so auth state is read at that moment
        // rather than at creation.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        if (auth.getCurrentUser() != null) {
                            // Verified accounts: firstime true sends the user to setup; false or
                            // absent logs the time and opens the main screen.
                            if (auth.getCurrentUser().isEmailVerified()) {
                                final DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("users").child(auth.getUid()).child("firstime");
                                db.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            // equals(true) compares against Boolean.TRUE, so any
                                            // stored value that is not the boolean true, such as a
                                            // string, takes the else branch.
                                            if (dataSnapshot.getValue().equals(true)) {
                                                sendToSetup();
                                                finish();
                                            } else {
                                                DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("protected").child(auth.getUid()).child("lastlog");
                                                // ServerValue.TIMESTAMP is replaced by the server's
                                                // time on write, recording this sign-in.
                                                db.setValue(ServerValue.TIMESTAMP);
                                                sendToMain();
                                                finish();
                                            }
                                        } else {
                                            DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("protected").child(auth.getUid()).child("lastlog");
                                            db.setValue(ServerValue.TIMESTAMP);
                                            sendToMain();
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        sendToLogin();
                                    }
                                });
                            } else {
                                // An unverified email is accepted only when the first provider id
                                // listed for the account is facebook.com.
                                if (auth.getCurrentUser().getProviders().get(0).equals("facebook.com")) {
                                    DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("users").child(auth.getUid()).child("firstime");
                                    db.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                if (dataSnapshot.getValue().equals(true)) {
                                                    // Facebook users go to profile setup with extras
                                                    // marking the Facebook route and carrying their uid.
                                                    Intent intent = new Intent(splashScreen.this, setprofile.class);
                                                    intent.putExtra("facebook","facebook");
                                                    intent.putExtra("user_id", auth.getUid());
                                                    startActivity(intent);
                                                    finish();
                                                } else {
                                                    DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("protected").child(auth.getUid()).child("lastlog");
                                                    db.setValue(ServerValue.TIMESTAMP);
                                                    sendToMain();
                                                    finish();
                                                }
                                            } else {
                                                // Unlike the verified branch, an absent flag here
                                                // opens the main screen without writing lastlog.
                                                sendToMain();
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            sendToLogin();
                                        }
                                    });
                                } else {
                                    sendToLogin();
                                }
                            }
                        } else {
                            sendToLogin();
                        }
                    }
                }, SPLASH_TIME_OUT);



    }

    /**
     * Each of these helpers starts its screen and finishes this one, so callers that also call
     * finish() close nothing further.
     */
    public void sendToSetup() {
        Intent intent = new Intent(this, setprofile.class);
        startActivity(intent);
        finish();
    }

    public void sendToLogin() {
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
        finish();
    }

    public void sendToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
