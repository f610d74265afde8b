/*
 * Robolectric tests for the setprofile sign-up screen on its two routes. An email account must
 * supply first and last name, a face photo and the terms; a Facebook account has its name fields
 * hidden and must give an age of 18 or more. pick and submit drive the screen through its own
 * buttons and the picker result, and the tests then check the saved user through AppHost and the
 * default SharedPreferences. uid is set by emailAccount and replaced by facebookAccount, so user()
 * reads whichever account was set up last.
 */
package com.galtato.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.galtato.feature.Matches.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SetProfileTest {
    private Application app;
    private String uid;

    @Before
    public void setUp() throws Exception {
        app = AppHost.reset();
    }

    /**
     * Signs up an email user, remembers its uid and opens setup with an empty intent.
     */
    private setprofile emailAccount() {
        uid = AppHost.signUp("ann@mail.com", "Female", 25, null);
        return AppHost.start(setprofile.class, new Intent());
    }

    /** Taps "add picture" and answers the picker with a PNG: two colours (a face) or one; the picker's request. */
    static Intent pick(Activity screen, boolean face) throws Exception {
        screen.findViewById(R.id.addPicture).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        // A 2x1 picture, blue and white when face is true and plain blue otherwise; the plain one
        // is refused in emailPathRefusals as having no visible face.
        Bitmap bitmap = Bitmap.createBitmap(new int[]{Color.BLUE, face ? Color.WHITE : Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888);
        // The file is named true.png or false.png in the cache directory, so the two kinds never
        // overwrite each other.
        File file = new File(screen.getCacheDir(), face + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the exact intent the screen started with a file Uri, then idles so the work it
        // triggers, including the upload checked later, can finish.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppHost.idle();
        return ask;
    }

    /** Fills the form and taps submit; the message shown last. */
    static String submit(Activity screen, String first, String last, String age, boolean terms) {
        ((EditText) screen.findViewById(R.id.firstnameTextbox)).setText(first);
        ((EditText) screen.findViewById(R.id.lastnameTextbox)).setText(last);
        ((EditText) screen.findViewById(R.id.age)).setText(age);
        ((CheckBox) screen.findViewById(R.id.tandcCheck)).setChecked(terms);
        screen.findViewById(R.id.getStarted).performClick();
        AppHost.idle();
        // ShadowToast keeps the last toast across calls, so an unchanged message may be left over
        // from an earlier submit.
        return ShadowToast.getTextOfLatestToast();
    }

    private Map<?, ?> user() {
        return (Map<?, ?>) AppHost.read("users/" + uid);
    }

    private static boolean opensMain(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // True only if the next started activity is MainActivity and the screen is finishing; a
        // null intent means nothing was started.
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName()) && screen.isFinishing();
    }

    @Test
    public void emailPathUploadsAFaceAndWritesTheProfile() throws Exception {
        setprofile screen = emailAccount();
        Dialog thanks = ShadowDialog.getLatestDialog();
        // The email route greets with a dialog that its thanks button dismisses.
        assertTrue(thanks.isShowing());
        thanks.findViewById(R.id.thanks).performClick();
        assertFalse(thanks.isShowing());
        Intent ask = pick(screen, true);
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        assertEquals("image/*", ask.getType());
        // Fetches the download URL of the uploaded first image so photo1URI can be compared with
        // it.
        Task<Uri> stored = FirebaseStorage.getInstance().getReference().child("Images/users/" + uid + "/Image 1").getDownloadUrl();
        AppHost.idle();
        NumberProgressBar bar = screen.findViewById(R.id.progress_bar_setup);
        // A finished upload leaves the bar at 100 but hidden, and swaps the add button to the
        // uploadcomplete image, disabled.
        assertEquals(100, bar.getProgress());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        ImageButton add = screen.findViewById(R.id.addPicture);
        assertEquals(R.drawable.uploadcomplete, shadowOf(add.getDrawable()).getCreatedFromResId());
        assertFalse(add.isEnabled());
        ((Spinner) screen.findViewById(R.id.interestedSpinner)).setSelection(1);
        AppHost.idle();
        ((Spinner) screen.findViewById(R.id.heightSpinner)).setSelection(19);
        AppHost.idle();
        // An empty age passes on this route, and names are saved with only the first letter
        // raised: ann becomes Ann and mcDonald becomes McDonald.
        assertEquals("Sign Up Complete", submit(screen, "ann", "mcDonald", "", true));
        assertTrue(opensMain(screen));
        Map<?, ?> user = user();
        assertEquals("Ann", user.get("firstname"));
        assertEquals("McDonald", user.get("lastname"));
        assertEquals("5'8", user.get("height"));
        assertEquals("Female", user.get("iSex"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.get("token"));
        assertEquals(true, user.get("tandc"));
        assertEquals(false, user.get("firstime"));
        assertEquals(uid, user.get("uid"));
        assertEquals(stored.getResult().toString(), user.get("photo1URI"));
        // overall starts with the five rating keys, each 0, read back as Long.
        Map<?, ?> overall = (Map<?, ?>) user.get("overall");
        assertEquals(5, overall.size());
        for (String r : new String[]{"chatRating", "dressRating", "likenessRating", "dateRating", "oRating"}) {
            assertEquals(0L, overall.get(r));
        }
        // The last name is also copied under protected/<uid>.
        assertEquals("McDonald", AppHost.read("protected/" + uid + "/lastname"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Ann", prefs.getString("userName", null));
        assertEquals(user.get("photo1URI"), prefs.getString("p1", null));
        assertEquals("Female", prefs.getString("p3", null));
        assertEquals("Female", prefs.getString("p4", null));
        Spinner interested = AppHost.start(setprofile.class, new Intent()).findViewById(R.id.interestedSpinner);
        assertEquals("Women", interested.getSelectedItem());
        // From here uid and user() point at Fay; her empty name fields leave the stored Fay in
        // place, and the message is Complete rather than Sign Up Complete.
        Activity next = facebookAccount();
        pick(next, true);
        assertEquals("Complete", submit(next, "", "", "21", true));
        assertEquals("Fay", user().get("firstname"));
    }

    @Test
    public void emailPathRefusals() throws Exception {
        setprofile screen = emailAccount();
        pick(screen, false);
        // A one-colour picture is refused, and the add button stays enabled for another try.
        assertEquals("Failed: Make sure your whole face is visible", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.addPicture).isEnabled());
        assertEquals("Please upload either a photo or video", submit(screen, "Ann", "Lee", "", true));
        pick(screen, true);
        assertEquals("Please enter a first and last name", submit(screen, "Ann", "", "", true));
        assertEquals("Please enter a first and last name", submit(screen, "", "Lee", "", true));
        assertEquals("You need to agree to our Terms of Use and Privacy Policy to continue", submit(screen, "Ann", "Lee", "", false));
        // None of the refused submits clears firstime or starts another screen.
        assertEquals(true, user().get("firstime"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A new Facebook account (Fay) signed in, with the record Login writes; its setup screen, opened by the splash. */
    private Activity facebookAccount() {
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("fb-token"));
        AppHost.idle();
        uid = FirebaseAuth.getInstance().getUid();
        AppHost.write("users/" + uid + "/firstime", true);
        AppHost.write("users/" + uid + "/firstname", "Fay");
        AppHost.write("users/" + uid + "/sex", "Female");
        return AppHost.start(setprofile.class, SplashScreenTest.route());
    }

    @Test
    public void facebookPathHidesNamesAndRefusals() throws Exception {
        Activity screen = facebookAccount();
        assertEquals(View.GONE, screen.findViewById(R.id.firstnameLin).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lastnameLin).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ageField).getVisibility());
        // An empty age is refused here, unlike on the email route.
        assertEquals("Your age needs to be 18+", submit(screen, "", "", "", true));
        // Clears the toast so the second, identical refusal must be shown afresh rather than read
        // from before.
        ShadowToast.reset();
        assertEquals("Your age needs to be 18+", submit(screen, "", "", "17", true));
        // With 20 accepted, the missing picture is refused with this route's own wording.
        assertEquals("You must upload a profile picture to continue", submit(screen, "", "", "20", true));
        assertEquals(true, user().get("firstime"));
        assertFalse(opensMain(screen));
    }
}
