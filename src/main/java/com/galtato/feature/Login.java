/*
 * Wires the sign-in, sign-up and Facebook buttons in onCreate to flows that each go through
 * FirebaseAuth and then, on success, the Realtime Database. The Facebook flow only completes
 * because onActivityResult forwards every result to callbackManager, whose registered callback
 * passes the token to facebookSignIn. Both account-creating paths build their users/<uid> record
 * from firstRecord, so a default field added there reaches email and Facebook accounts alike. Each
 * path reads the female radio button when the flow starts, not when the write happens.
 */
package com.galtato.feature;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs a person in or up with email and password. Sign up stores the account's first profile
 * values, sends the verification mail and signs out; a verified sign-in goes on to splashScreen.
 * "Continue with Facebook" signs in with Facebook's token, stores a new account's first profile
 * values with Facebook's names and goes on to splashScreen too.
 */
public class Login extends AppCompatActivity {

    /**
     * Bound in onCreate; age is read only by signUp, female by both signUp and facebookSignIn.
     */
    EditText email, password, age;
    RadioButton female;
    /**
     * Shared by every flow; the completion listeners read its current user and uid after each
     * asynchronous call.
     */
    FirebaseAuth auth;
    /**
     * Created in onCreate before the Facebook button can be pressed, then fed by onActivityResult.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        auth = FirebaseAuth.getInstance();
        email = findViewById(R.id.loginEmail);
        password = findViewById(R.id.loginPassword);
        age = findViewById(R.id.loginAge);
        female = findViewById(R.id.loginFemale);

        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });

        // The SDK is initialised before the callback manager is created and the callback
        // registered; the button listener below only opens the login screen.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Success hands just the token string to facebookSignIn; cancel and error only toast,
        // leaving the person on this screen.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                facebookSignIn(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                toast("Facebook sign in was cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                toast(error.getMessage());
            }
        });
        findViewById(R.id.facebookSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the public profile and email permissions; the answer comes back through
                // onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(Login.this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the FacebookCallback registered in onCreate is never called, so
        // Facebook sign-in would never finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void facebookSignIn(String token) {
        // Captured before the asynchronous sign-in so the stored sex matches the radio button at
        // tap time; it is used only if the account has no record yet.
        final String sex = female.isChecked() ? "Female" : "Male";
        auth.signInWithCredential(FacebookAuthProvider.getCredential(token)).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    toast(task.getException().getMessage());
                    return;
                }
                // Read once to tell a first Facebook sign-in from a returning one: an existing
                // record is left untouched, so names and sex are written only on the first
                // sign-in.
                final DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("users").child(auth.getUid());
                user.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.exists()) {
                            Map<String, Object> record = firstRecord(sex);
                            // When no current profile is available the record is stored without
                            // first and last name.
                            Profile profile = Profile.getCurrentProfile();
                            if (profile != null) {
                                record.put("firstname", profile.getFirstName());
                                record.put("lastname", profile.getLastName());
                            }
                            // The write is not awaited; the splash screen starts straight after it
                            // is issued.
                            user.setValue(record);
                        }
                        // Reached for both new and existing accounts; finish takes Login off the
                        // back stack.
                        startActivity(new Intent(Login.this, splashScreen.class));
                        finish();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // A cancelled read leaves the person signed in with Firebase but still on
                        // this screen.
                        toast(databaseError.getMessage());
                    }
                });
            }
        });
    }

    /** The values every new account starts with. */
    private static Map<String, Object> firstRecord(String sex) {
        // A fresh map on each call, so callers can add age or names without touching another
        // record.
        Map<String, Object> user = new HashMap<>();
        user.put("firstime", true);
        user.put("sex", sex);
        user.put("upgraded", false);
        user.put("verified", false);
        // Every new account starts with 50 likes; AppHost.signUp writes the same default values
        // for tests.
        user.put("likesLeft", 50);
        return user;
    }

    private void signIn() {
        // The email is trimmed but the password is taken as typed, so spaces in a password count.
        String mail = email.getText().toString().trim();
        String pass = password.getText().toString();
        // Empty input is rejected here without calling Firebase.
        if (mail.isEmpty() || pass.isEmpty()) {
            toast("Please enter your email and password");
            return;
        }
        auth.signInWithEmailAndPassword(mail, pass).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    toast(task.getException().getMessage());
                } else if (!auth.getCurrentUser().isEmailVerified()) {
                    auth.signOut();
                    toast("Please verify your email first: follow the link we sent you");
                } else {
                    startActivity(new Intent(Login.this, splashScreen.class));
                    finish();
                }
            }
        });
    }

    private void signUp() {
        final String mail = email.getText().toString().trim();
        String pass = password.getText().toString();
        String ageText = age.getText().toString().trim();
        // All three fields are required; then age must parse and be at least 18, e.g. "abc" fails
        // parsing, "17" parses but is refused, "18" passes.
        if (mail.isEmpty() || pass.isEmpty() || ageText.isEmpty()) {
            toast("Please enter your email, password and age");
            return;
        }
        final int ageValue;
        try {
            ageValue = Integer.parseInt(ageText);
        } catch (NumberFormatException e) {
            toast("Your age must be a number");
            return;
        }
        if (ageValue < 18) {
            toast("Your age needs to be 18+");
            return;
        }
        // Read before the account is created, as in facebookSignIn.
        final String sex = female.isChecked() ? "Female" : "Male";
        auth.createUserWithEmailAndPassword(mail, pass).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    toast(task.getException().getMessage());
                    return;
                }
                // A successful creation leaves the new account signed in, so getCurrentUser is set
                // here.
                String uid = auth.getCurrentUser().getUid();
                Map<String, Object> user = firstRecord(sex);
                user.put("age", ageValue);
                DatabaseReference root = FirebaseDatabase.getInstance().getReference();
                // The profile goes under users/<uid> and the email separately under
                // protected/<uid>/email; neither write is awaited.
                root.child("users").child(uid).setValue(user);
                root.child("protected").child(uid).child("email").setValue(mail);
                // Sign-out happens in the verification callback whether or not the mail was sent,
                // so a new account is not left signed in; the toast says which case occurred.
                auth.getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        auth.signOut();
                        toast(task.isSuccessful() ? "Account created. We sent a verification email to " + mail + ": verify it, then sign in"
                                : task.getException().getMessage());
                    }
                });
            }
        });
    }

    private void toast(String message) {
        // Every message is shown for the long duration.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
