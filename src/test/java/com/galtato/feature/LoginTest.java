/*
 * Covers the sign-in screen: email sign-up, email sign-in, Facebook sign-in through profile setup
 * to the matches list, and the messages given when input or a provider refuses. A fresh Login
 * activity is built for each test after AppHost.reset. The tap helper fills the three fields,
 * presses a button and returns the latest toast, so most checks read the screen's reply from that
 * string.
 */
package com.galtato.feature;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.facebook.login.FacebookHost;
import com.galtato.feature.Matches.MainActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Login login;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before any tap.
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    /** Types into the fields (null leaves one empty), taps a button, lets the answers arrive. */
    private String tap(int button, String email, String password, String age) {
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        ((EditText) login.findViewById(R.id.loginAge)).setText(age);
        login.findViewById(button).performClick();
        AppHost.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signUpWritesTheRecordAndSendsTheMail() {
        // Picks the female option before sign-up so the stored sex is Female.
        login.findViewById(R.id.loginFemale).performClick();
        // Sign-up leaves nobody signed in, and the reply names the address the verification mail
        // went to.
        assertTrue(tap(R.id.signUp, "ann@mail.com", "secret1", "27").contains("verification email to ann@mail.com"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing in afterwards shows the address as verified. The stored record holds the sex and
        // age given (age as a long), firstime true, 50 likes, and upgraded and verified false. The
        // email is kept apart under protected.
        AppHost.signIn("ann@mail.com");
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
        String uid = FirebaseAuth.getInstance().getUid();
        Map<?, ?> user = (Map<?, ?>) AppHost.read("users/" + uid);
        assertEquals("Female", user.get("sex"));
        assertEquals(27L, user.get("age"));
        assertEquals(true, user.get("firstime"));
        assertEquals(50L, user.get("likesLeft"));
        assertEquals(false, user.get("upgraded"));
        assertEquals(false, user.get("verified"));
        assertEquals("ann@mail.com", AppHost.read("protected/" + uid + "/email"));
    }

    @Test
    public void signInOpensTheSplashRouting() {
        // Creates an existing account and signs it out, so that the screen's own sign-in is what
        // gets tested.
        AppHost.signUp("bob@mail.com", "Male", 30, null);
        FirebaseAuth.getInstance().signOut();
        tap(R.id.signIn, "bob@mail.com", "secret1", null);
        // A correct sign-in opens the splash screen and closes the login.
        assertEquals(splashScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** Taps "Continue with Facebook"; the screen the SDK starts (Facebook's login). */
    private Intent facebook() {
        login.findViewById(R.id.facebookSignIn).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        // The click must start Facebook's own login activity; its intent is returned so a result
        // can be delivered for it.
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void facebookSignInWritesTheRecordThenSetupOpensTheMatches() throws Exception {
        login.findViewById(R.id.loginFemale).performClick();
        Intent started = facebook();
        // The current profile supplies the names, and the result carries a token for user id 1001.
        Profile.setCurrentProfile(new Profile("1001", "Fay", null, "Wong", "Fay Wong", null));
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, FacebookHost.tokenResult(started, "fb-token", "1001"));
        AppHost.idle();
        String uid = FirebaseAuth.getInstance().getUid();
        // The record takes first and last name from the profile, and sex from the toggle picked
        // beforehand.
        Map<?, ?> user = (Map<?, ?>) AppHost.read("users/" + uid);
        assertEquals("Fay", user.get("firstname"));
        assertEquals("Wong", user.get("lastname"));
        assertEquals("Female", user.get("sex"));
        assertEquals(true, user.get("firstime"));
        assertEquals(50L, user.get("likesLeft"));
        // follow moves from login to the activity it started, the splash screen. The main looper
        // then runs for two seconds so the splash can route on.
        Activity splash = AppHost.follow(login);
        assertTrue(login.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.idle();
        Activity setup = AppHost.follow(splash);
        // A first-time account is sent to setprofile with its uid as user_id.
        assertEquals(setprofile.class, setup.getClass());
        assertEquals(uid, setup.getIntent().getStringExtra("user_id"));
        // Completing setprofile with age 21 opens MainActivity, stores age 21, clears firstime,
        // and saves a file photo URI both in the record and in preference p1.
        SetProfileTest.pick(setup, true);
        assertEquals("Complete", SetProfileTest.submit(setup, "", "", "21", true));
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(21L, AppHost.read("users/" + uid + "/age"));
        assertEquals(false, AppHost.read("users/" + uid + "/firstime"));
        String photo = AppHost.read("users/" + uid + "/photo1URI").toString();
        assertTrue(photo.startsWith("file:"));
        assertEquals(photo, PreferenceManager.getDefaultSharedPreferences(login).getString("p1", null));
    }

    @Test
    public void refusalsGiveAMessageAndNoSignIn() {
        AppHost.signUp("bob@mail.com", "Male", 30, null);
        FirebaseAuth.getInstance().signOut();
        // Each refusal returns its own text: address already in use, password too short, wrong
        // password, missing fields, and age under 18.
        assertTrue(tap(R.id.signUp, "bob@mail.com", "secret1", "30").contains("already in use"));
        assertTrue(tap(R.id.signUp, "cy@mail.com", "abc", "30").contains("at least 6 characters"));
        assertTrue(tap(R.id.signIn, "bob@mail.com", "wrong12", null).contains("password is invalid"));
        assertEquals("Please enter your email and password", tap(R.id.signIn, "bob@mail.com", null, null));
        assertEquals("Please enter your email, password and age", tap(R.id.signUp, "cy@mail.com", "secret1", null));
        assertEquals("Your age needs to be 18+", tap(R.id.signUp, "cy@mail.com", "secret1", "12"));
        // A cancelled Facebook result gives a cancel toast.
        shadowOf(login).receiveResult(facebook(), Activity.RESULT_CANCELED, null);
        assertEquals("Facebook sign in was cancelled", ShadowToast.getTextOfLatestToast());
        // Afterwards nobody is signed in, users still holds only the one account created above,
        // and no activity has been started.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(1, ((Map<?, ?>) AppHost.read("users")).size());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
