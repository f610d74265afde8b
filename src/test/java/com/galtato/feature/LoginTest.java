package com.galtato.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Login login;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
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
        login.findViewById(R.id.loginFemale).performClick();
        assertTrue(tap(R.id.signUp, "ann@mail.com", "secret1", "27").contains("verification email to ann@mail.com"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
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
        AppHost.signUp("bob@mail.com", "Male", 30, null);
        FirebaseAuth.getInstance().signOut();
        tap(R.id.signIn, "bob@mail.com", "secret1", null);
        assertEquals(splashScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusalsGiveAMessageAndNoSignIn() {
        AppHost.signUp("bob@mail.com", "Male", 30, null);
        FirebaseAuth.getInstance().signOut();
        assertTrue(tap(R.id.signUp, "bob@mail.com", "secret1", "30").contains("already in use"));
        assertTrue(tap(R.id.signUp, "cy@mail.com", "abc", "30").contains("at least 6 characters"));
        assertTrue(tap(R.id.signIn, "bob@mail.com", "wrong12", null).contains("password is invalid"));
        assertEquals("Please enter your email and password", tap(R.id.signIn, "bob@mail.com", null, null));
        assertEquals("Please enter your email, password and age", tap(R.id.signUp, "cy@mail.com", "secret1", null));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(1, ((Map<?, ?>) AppHost.read("users")).size());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
