/*
 * Tests the matches screen: which nearby accounts it offers, how the top one is shown, liking and
 * disliking and what they store, and running out of likes. It also covers the detail dialogs, the
 * animations and the menu that leaves the screen. user builds accounts with a set-up profile and a
 * GeoFire location. browse signs in as the viewing account and starts MainActivity at 51.5,0.1.
 * Candidates are read from the static MainActivity.userList, where index 0 is the one on screen.
 * ctl keeps the controller so a test can pause the screen and check what it saves.
 */
package com.galtato.feature.Matches;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.galtato.feature.AppHost;
import com.galtato.feature.Chat.ChatActivity;
import com.galtato.feature.Date.DateManager;
import com.galtato.feature.Login;
import com.galtato.feature.R;
import com.galtato.feature.messagesPackage.messagesActivity;
import com.galtato.feature.viewProfile;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MatchesTest {
    /**
     * The default preferences file, from which the tests read the screen's cached values.
     */
    SharedPreferences prefs;
    /**
     * me is the viewing account's uid, which browse creates if the test has not. photo is a file
     * URI to a small PNG that every account shares.
     */
    String me, photo;
    ActivityController<MainActivity> ctl;

    @Before
    public void setUp() throws Exception {
        // reset returns the application context, used here for preferences and the cache
        // directory.
        Context app = AppHost.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // An 8×8 bitmap with one red pixel is saved as PNG so every account's photo URI points at
        // a decodable image file.
        File f = new File(app.getCacheDir(), "face.png");
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.setPixel(1, 1, Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = Uri.fromFile(f).toString();
    }

    /** A set-up account (setprofile's fields, plus extra ones) whose device stood at lat,0.1 (its GeoFire/sex entry). */
    String user(String name, String sex, int age, double lat, Object... extra) {
        // overall holds the five ratings, each starting at 0; extra pairs can overwrite one of
        // them through a path such as overall/oRating.
        Map<String, Object> f = new HashMap<>(), overall = new HashMap<>();
        for (String r : new String[]{"oRating", "chatRating", "dressRating", "dateRating", "likenessRating"}) overall.put(r, 0);
        f.put("firstname", name);
        // iSex is set to the opposite of sex, so every account seeks the other sex.
        f.put("iSex", sex.equals("Male") ? "Female" : "Male");
        f.put("photo1URI", photo);
        f.put("height", "5'9");
        f.put("overall", overall);
        String uid = AppHost.signUp(name + "@x.com", sex, age, f);
        AppHost.write("users/" + uid + "/uid", uid);
        // extra is read as key, value pairs and each is written to its own path after sign-up; an
        // odd count throws on the last key.
        for (int i = 0; i < extra.length; i += 2) AppHost.write("users/" + uid + "/" + extra[i], extra[i + 1]);
        // The location is stored under the node for the account's sex, at lat,0.1; the completion
        // callback is ignored.
        new GeoFire(AppHost.root().child("GeoFire/" + sex)).setLocation(uid, new GeoLocation(lat, 0.1), (k, e) -> { });
        return uid;
    }

    /** Adam (man seeking women; signed in on this device, nothing cached yet) opens the matches screen at 51.5,0.1. */
    MainActivity browse(int likes) {
        // Creates the viewing account only once, so a second browse in the same test reuses it.
        if (me == null) me = user("Adam", "Male", 30, 51.5);
        // Sets the likes left before sign-in and start, so the screen reads this count.
        AppHost.write("users/" + me + "/likesLeft", likes);
        AppHost.signIn("Adam@x.com");
        AppHost.locate(51.5, 0.1);
        // setup runs the activity to resumed, and the controller is kept for a later pause.
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idle();
        return ctl.get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int img(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String shownUid() {
        // Index 0 of the static list is the account on screen.
        return MainActivity.userList.get(0).getUid();
    }

    @Test
    public void browseShowsNearbyMatch() {
        // Eve carries every optional field: a tagline, a badge, a purpose, verified, a second
        // photo and an overall rating of 3.
        user("Eve", "Female", 25, 51.52, "tag", "Hi", "badge", "Foodie", "hfor", "Chat", "verified", true,
                "photo2URI", photo, "overall/oRating", 3);
        // upgraded is written as null, so the account has no upgraded flag.
        me = user("Adam", "Male", 30, 51.5, "upgraded", null);
        MainActivity a = browse(50);
        // Opening the screen caches the name, the photo, the likes as p2 and upgraded as the
        // string "false". It also writes the device location under GeoFire/Male.
        assertEquals("Adam", prefs.getString("userName", ""));
        assertEquals(photo, prefs.getString("p1", ""));
        assertEquals(50, prefs.getInt("p2", 0));
        assertEquals("false", prefs.getString("p5", ""));
        assertEquals("[51.5, 0.1]", String.valueOf(AppHost.read("GeoFire/Male/" + me + "/l")));
        assertEquals("Eve", text(a, R.id.mainName));
        assertEquals("25", text(a, R.id.mainAge));
        assertEquals("5'9", text(a, R.id.height));
        assertEquals("Hi", text(a, R.id.tagline));
        assertEquals("Chat", text(a, R.id.hfor));
        // The badge and rating choose the drawables: Foodie shows foodiewhite and overall 3 shows
        // primate3main.
        assertEquals(R.drawable.foodiewhite, img(a.findViewById(R.id.badgeImage)));
        assertEquals(R.drawable.primate3main, img(a.findViewById(R.id.primenessButton)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.verifiedImage).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.noneleft).getVisibility());
        RecyclerView list = a.findViewById(R.id.recyclerMain);
        // Two photos give two children in the first row's slider.
        assertEquals(2, ((android.view.ViewGroup) list.getChildAt(0).findViewById(R.id.slider)).getChildCount());
    }

    @Test
    public void browseKeepsOnlyWantedPeople() {
        // The candidates test each filter: a man, ages 18, 40 and 60, an account at latitude 55
        // (about 389 km north), and three accounts linked to me by a match, a block or a dislike.
        me = user("Adam", "Male", 30, 51.5);
        String eve = user("Eve", "Female", 25, 51.52, "verified", true);
        user("Ann", "Female", 40, 51.51);
        user("Bob", "Male", 30, 51.51);
        user("Young", "Female", 18, 51.5);
        user("Old", "Female", 60, 51.5);
        user("Far", "Female", 30, 55.0);
        for (String c : new String[]{"matches", "blockedBy", "dislikeBy"}) user(c, "Female", 30, 51.5, "connections/" + c + "/" + me, true);
        browse(50);
        // Four of these pass the default filters.
        assertEquals(4, MainActivity.userList.size());
        // Adds one account without verified, and one that is verified but has no age.
        user("Unchecked", "Female", 30, 51.5, "verified", null);
        user("Ageless", "Female", 30, 51.5, "verified", true, "age", null);
        // With p6 set to "1" and the account upgraded, only Eve is left; she and the account
        // without an age are the only ones with verified true. An upgraded account also caches
        // 999999 as its likes.
        prefs.edit().putString("p6", "1").commit();
        AppHost.write("users/" + me + "/upgraded", true);
        browse(50);
        assertEquals(1, MainActivity.userList.size());
        assertEquals(eve, shownUid());
        assertEquals(999999, prefs.getInt("p2", 0));
        // A distance preference of 1 empties the list, although Eve is only 0.02 degrees of
        // latitude, about 2.2 km, away; the none-left view shows.
        prefs.edit().putInt("distance", 1).commit();
        MainActivity a = browse(50);
        assertTrue(MainActivity.userList.isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.noneleft).getVisibility());
    }

    @Test
    public void noLocationFixAsksToEnableIt() {
        me = user("Adam", "Male", 30, 51.5);
        user("Eve", "Female", 25, 51.52);
        // AppHost.locate is not called here, so with GPS enabled but no position the screen asks
        // for location to be enabled.
        AppHost.signIn("Adam@x.com");
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idle();
        assertEquals("Please enable location services and restart the app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeMatchesThoseWhoLikedMe() {
        // Eve and Amy have already liked me; Zoe has not.
        me = user("Adam", "Male", 30, 51.5);
        String eve = user("Eve", "Female", 25, 51.52, "connections/like/" + me, true, "verifiedPhoto", "eve.png");
        user("Amy", "Female", 26, 51.52, "connections/like/" + me, true, "verifiedPhoto", "amy.png");
        String zoe = user("Zoe", "Female", 27, 51.52, "verifiedPhoto", "zoe.png");
        MainActivity a = browse(50);
        // The candidate order is not fixed, so each pass reads who is on screen and branches on
        // that uid.
        for (int i = 0; i < 3; i++) {
            String them = shownUid();
            // Clears toasts so that a like without a match can be shown to give none.
            ShadowToast.reset();
            a.findViewById(R.id.like).performClick();
            AppHost.idle();
            assertEquals(true, AppHost.read("users/" + me + "/connections/like/" + them));
            // While a candidate remains, verifiedPicture follows the next account on screen.
            if (i < 2) assertEquals(MainActivity.userList.get(0).getVerifiedPhoto(), a.verifiedPicture);
            Object chat = AppHost.read("users/" + me + "/connections/matches/" + them + "/ChatId");
            // Liking Zoe stores the like but gives no chat and no toast.
            if (them.equals(zoe)) {
                assertNull(chat);
                assertNull(ShadowToast.getTextOfLatestToast());
                continue;
            }
            // A mutual like gives a toast, the same chat id on both sides, one request
            // notification from me, and a dialog with both pictures.
            assertEquals("new Connection", ShadowToast.getTextOfLatestToast());
            assertNotNull(chat);
            assertEquals(chat, AppHost.read("users/" + them + "/connections/matches/" + me + "/ChatId"));
            Map<?, ?> n = (Map<?, ?>) AppHost.read("notifications/" + them);
            assertEquals(1, n.size());
            Map<?, ?> note = (Map<?, ?>) n.values().iterator().next();
            assertEquals(me, note.get("from"));
            assertEquals("request", note.get("type"));
            Dialog d = dialog();
            assertTrue(d.isShowing());
            assertNotNull(((ImageView) d.findViewById(R.id.userPic)).getDrawable());
            assertNotNull(((ImageView) d.findViewById(R.id.matchPicMatch)).getDrawable());
            // From Eve's dialog the chat opens with her id; Amy's keep-hunting button only closes
            // the dialog.
            boolean chatNow = them.equals(eve);
            d.findViewById(chatNow ? R.id.messageMatch : R.id.KeepHunting).performClick();
            assertFalse(d.isShowing());
            android.content.Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(chatNow ? ChatActivity.class.getName() : null, next == null ? null : next.getComponent().getClassName());
            if (chatNow) assertEquals(eve, next.getStringExtra("matchId"));
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.noneleft).getVisibility());
        // Pausing saves the likes left: 50 minus 3 likes is 47.
        ctl.pause();
        AppHost.idle();
        assertEquals(47L, AppHost.read("users/" + me + "/likesLeft"));
    }

    @Test
    public void dislikeShowsNextThenNoneLeft() {
        me = user("Adam", "Male", 30, 51.5);
        user("Eve", "Female", 25, 51.52, "verified", true, "verifiedPhoto", "eve.png");
        user("Amy", "Female", 26, 51.52, "verified", true, "verifiedPhoto", "amy.png");
        MainActivity a = browse(50);
        String first = shownUid();
        // A dislike is recorded on the disliked account under dislikeBy and brings up the next
        // candidate with its name and verified picture.
        a.findViewById(R.id.dislike).performClick();
        AppHost.idle();
        assertEquals(true, AppHost.read("users/" + first + "/connections/dislikeBy/" + me));
        assertEquals(MainActivity.userList.get(0).getFirstname(), text(a, R.id.mainName));
        assertEquals(MainActivity.userList.get(0).getVerifiedPhoto(), a.verifiedPicture);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.noneleft).getVisibility());
        a.findViewById(R.id.dislike).performClick();
        AppHost.idle();
        // The second dislike empties the list and shows none-left.
        assertEquals(View.VISIBLE, a.findViewById(R.id.noneleft).getVisibility());
        assertTrue(MainActivity.userList.isEmpty());
    }

    @Test
    public void outOfLikesOffersMore() {
        me = user("Adam", "Male", 30, 51.5);
        user("Eve", "Female", 25, 51.52);
        user("Amy", "Female", 26, 51.52);
        // With one like available, the first like uses it. After that, both like and dislike open
        // a dialog offering more likes, and ok closes it.
        MainActivity a = browse(1);
        a.findViewById(R.id.like).performClick();
        AppHost.idle();
        for (int id : new int[]{R.id.like, R.id.dislike}) {
            a.findViewById(id).performClick();
            AppHost.idle();
            Dialog d = dialog();
            assertTrue(d.isShowing());
            assertNotNull(d.findViewById(R.id.buy20));
            d.findViewById(R.id.ok).performClick();
            assertFalse(d.isShowing());
        }
        // One candidate remains because the refused presses did not move the list on.
        assertEquals(1, MainActivity.userList.size());
        a.findViewById(R.id.like).performClick();
        // buy20 does not give the "20 Likes added!" toast and p2 stays 0; upgrade opens the
        // profile screen.
        dialog().findViewById(R.id.buy20).performClick();
        AppHost.idle();
        assertNotEquals("20 Likes added!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getInt("p2", -1));
        dialog().findViewById(R.id.upgrade).performClick();
        assertEquals(viewProfile.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialogsAndAnimations() {
        me = user("Adam", "Male", 30, 51.5);
        user("Eve", "Female", 25, 51.52, "verified", true, "overall/chatRating", 1, "overall/dressRating", 2,
                "overall/dateRating", 3, "overall/likenessRating", 4, "overall/oRating", 5);
        MainActivity a = browse(50);
        // Each rating picks the drawable with its number: overall 5 on the button, and
        // conversation, dress, date and likeness 1 to 4 in the rating dialog.
        assertEquals(R.drawable.primate5main, img(a.findViewById(R.id.primenessButton)));
        a.findViewById(R.id.primenessButton).performClick();
        Dialog d = dialog();
        assertEquals(R.drawable.primate1main, img(d.findViewById(R.id.conversationImage)));
        assertEquals(R.drawable.primate2main, img(d.findViewById(R.id.dressImage)));
        assertEquals(R.drawable.primate3main, img(d.findViewById(R.id.dateImage)));
        assertEquals(R.drawable.primate4main, img(d.findViewById(R.id.likenessImage)));
        d.findViewById(R.id.ok).performClick();
        assertFalse(d.isShowing());
        // The verified badge opens a dialog with the verified photo loaded.
        a.findViewById(R.id.verifiedImage).performClick();
        AppHost.idle();
        d = dialog();
        assertTrue(d.isShowing());
        assertNotNull(((ImageView) d.findViewById(R.id.displayImage1)).getDrawable());
        View bar = a.findViewById(R.id.lowerBartop);
        // Over the one second run here, the profile button slides the lower bar up 120 pixels, and
        // the dropdown brings it back to 0.
        a.findViewById(R.id.userProfile).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(-120f, bar.getTranslationY(), 0.1);
        a.findViewById(R.id.dropdownclicker).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0f, bar.getTranslationY(), 0.1);
        // The tag button starts an animation on the tagline.
        a.findViewById(R.id.tagImage).performClick();
        assertNotNull(a.findViewById(R.id.tagline).getAnimation());
    }

    @Test
    public void boomMenuGoesPlacesAndSignsOut() {
        me = user("Adam", "Male", 30, 51.5);
        user("Eve", "Female", 25, 51.52);
        MainActivity a = browse(50);
        // One like is spent, so the count stored later is 49.
        a.findViewById(R.id.like).performClick();
        Class<?>[] to = {viewProfile.class, DateManager.class, messagesActivity.class, Login.class};
        // Menu buttons 0 to 3 open the profile, date manager, messages and Login screens in that
        // order, each read from the queue of started activities.
        for (int i = 0; i < 4; i++) {
            View bmb = a.findViewById(R.id.bmb);
            bmb.performClick();
            ((com.nightonke.boommenu.BoomMenuButton) bmb).getBoomButton(i).performClick();
            AppHost.idle();
            assertEquals(to[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // After the last button, likes left is 49, p4 is removed, nobody is signed in and the
        // screen is finishing.
        assertEquals(49L, AppHost.read("users/" + me + "/likesLeft"));
        assertNull(prefs.getString("p4", null));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(a.isFinishing());
    }
}
