/*
 * Drives the splash activity through its timed hand-off and checks which screen it opens for each
 * kind of account held in AppHost, which setUp resets before every test. route builds the splash
 * and confirms nothing has started yet. It then advances the main looper by two seconds, drains
 * AppHost's pending work and returns the intent that was started, and assertOpens compares that
 * intent's target class. Each test stages an account first (none, freshly signed up, unverified,
 * returning by email or by Facebook) and some then read the stored last-login value back.
 */
package com.galtato.feature;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtato.feature.Matches.MainActivity;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Launches the splash as the launcher does, lets its 2 s timer run; the screen it opened. */
    static Intent route() {
        splashScreen splash = Robolectric.buildActivity(splashScreen.class).setup().get();
        // The null check proves the hand-off waits on the timer rather than happening during
        // setup.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Lets pending auth and database callbacks finish, so the splash's routing decision
        // reaches startActivity before the intent is read.
        AppHost.idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void newAndUnverifiedAccountsGoToLoginOrSetup() {
        assertOpens(Login.class, route());
        // Signing up with no extra fields routes to setprofile, while the returning account below
        // adds firstime set to false and goes to MainActivity.
        AppHost.signUp("new@mail.com", "Male", 25, null);
        assertOpens(setprofile.class, route());
        FirebaseAuth.getInstance().signOut();
        // An account created directly rather than through AppHost.signUp is expected back at
        // Login, the same as having no account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("unverified@mail.com", "secret1");
        AppHost.idle();
        assertOpens(Login.class, route());
    }

    @Test
    public void returningAccountLogsTimeAndGoesToMain() {
        String uid = AppHost.signUp("old@mail.com", "Male", 25, Collections.<String, Object>singletonMap("firstime", false));
        // before is taken ahead of routing, so the window it forms with the current time brackets
        // the whole splash run that writes lastlog.
        long before = System.currentTimeMillis();
        assertOpens(MainActivity.class, route());
        long lastlog = (Long) AppHost.read("protected/" + uid + "/lastlog");
        assertTrue(lastlog >= before && lastlog <= System.currentTimeMillis());
    }

    @Test
    public void returningFacebookAccountGoesToMain() {
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("fb-token"));
        AppHost.idle();
        String uid = FirebaseAuth.getInstance().getUid();
        // firstime is written by hand because this account comes from a Facebook sign-in, not
        // AppHost.signUp.
        AppHost.write("users/" + uid + "/firstime", false);
        assertOpens(MainActivity.class, route());
        assertTrue(AppHost.read("protected/" + uid + "/lastlog") instanceof Long);
    }
}
