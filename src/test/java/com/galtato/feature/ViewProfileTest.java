/*
 * Exercises the viewProfile screen against AppHost's account, database and storage, plus a bound
 * billing service. setUp signs up one account with names, a 3.4 rating and upgraded already true.
 * Each test stages further record fields with AppHost.write before start, because the screen reads
 * them as it opens. Tests then drive clicks, dialogs, popup menus and content pickers, idling
 * after each action so writes have landed before user() reads them back. Helpers return the latest
 * dialog and the resource an image came from, write small picture files and answer the last
 * picker.
 */
package com.galtato.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.appyvet.materialrangebar.RangeBar;
import com.galtato.feature.Rating.viewThoughts;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ViewProfileTest {
    /**
     * Uid of the signed-up account; every staged write and every user() read is under users/<uid>.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        Map<String, Object> f = new HashMap<>();
        f.put("firstname", "Ann");
        f.put("lastname", "Lee");
        f.put("overall/oRating", 3.4);
        f.put("upgraded", true); // billing says unpaid: the screen sets it back
        uid = AppHost.signUp("ann@x.io", "Female", 29, f);
    }

    /** Billing for an account that holds the monthly subscription (only tests answer paid). */
    static class PaidBilling extends PlayStoreBillingStandIn {
        @Override
        public Bundle getPurchases(int v, String pkg, String type, String token) {
            Bundle b = super.getPurchases(v, pkg, type, token);
            // Only subscription queries gain the one monthly purchase; in-app queries return
            // whatever the base billing gives.
            if ("subs".equals(type)) {
                b.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(
                        "{\"productId\":\"monthly_upgrade\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"t\"}");
            }
            return b;
        }
    }

    private viewProfile start() {
        return AppHost.start(viewProfile.class, null);
    }

    private Object user(String key) {
        return AppHost.read("users/" + uid + "/" + key);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.idle();
    }

    private static int shown(ImageView v) {
        // Returns the drawable resource id the image was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static Uri picture(String name, int colour) throws Exception {
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        // Assertions sample the top-right pixel, which keeps the fill colour; the black pixel at
        // (3,3) does not reach it.
        b.setPixel(3, 3, 0xff000000);
        // Files go in the app's cache directory so Uri.fromFile yields a file URI the screen can
        // open when the picker returns it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the picker the screen asked last with a picture. */
    private static void pick(Activity a, Uri uri) {
        // Only the most recent started-for-result intent is taken, so each pick must directly
        // follow the action that opened a picker.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
        AppHost.idle();
    }

    private static String stored(String path) {
        Task<Uri> url = FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl();
        AppHost.idle();
        // After idling the task must be complete; getResult throws if it is still pending or
        // failed, so a missing storage object fails the test here.
        return url.getResult().toString();
    }

    @Test
    public void showsProfileAndUpgradeEndsUnpaid() throws Exception {
        Uri[] photos = {picture("1.png", 0xffff0000), picture("2.png", 0xff00ff00), picture("3.png", 0xff0000ff),
                picture("4.png", 0xffffff00)};
        // Picture i goes to photo(i+1)URI, so index 0 fills photo1URI and index 3 fills photo4URI.
        for (int i = 0; i < 4; i++) {
            AppHost.write("users/" + uid + "/photo" + (i + 1) + "URI", photos[i].toString());
        }
        // The first instance serves only to let the screen consult billing, which resets upgraded
        // to false as asserted next; a second instance is the one inspected.
        start();
        assertEquals(false, user("upgraded"));
        viewProfile a = start();
        assertEquals("Ann Lee", ((TextView) a.findViewById(R.id.name)).getText().toString());
        assertEquals("29", ((TextView) a.findViewById(R.id.loadedAge)).getText().toString());
        assertEquals("Version: 1.2.2", ((TextView) a.findViewById(R.id.versionNo)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.verify).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.verfifiedbadge).getVisibility());
        // A 3.4 rating shows primate3main; the badge test maps 5 to primate5main and 0.99 to
        // primate0main, each matching the rating's whole part.
        assertEquals(R.drawable.primate3main, shown((ImageView) a.findViewById(R.id.primeness)));
        int[] slots = {R.id.displayImage1, R.id.displayImage2, R.id.displayImage3, R.id.displayImage4};
        int[] colours = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00};
        for (int i = 0; i < 4; i++) {
            Bitmap shownPicture = ((BitmapDrawable) ((ImageView) a.findViewById(slots[i])).getDrawable()).getBitmap();
            // Each slot's top-right pixel must carry its own file's fill colour, so the four
            // photos appear in their numbered order.
            assertEquals(colours[i], shownPicture.getPixel(shownPicture.getWidth() - 1, 0));
        }
        // A long press on a filled fourth slot opens a popup menu.
        a.findViewById(R.id.displayImage4).performLongClick();
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
        assertEquals(View.VISIBLE, a.findViewById(R.id.upgrade).getVisibility());
        click(a, R.id.verify);
        assertEquals(VerifyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.primeness);
        // yup in the first dialog leads to a second dialog holding the billing choices, which is
        // why a dialog is still showing after the click.
        click(dialog().getWindow().getDecorView(), R.id.yup);
        assertTrue(dialog().isShowing());
        // The log is cleared so the first billing entry read afterwards comes from the monthly
        // tap.
        ShadowLog.clear();
        click(dialog().getWindow().getDecorView(), R.id.monthlyButton);
        assertFalse(dialog().isShowing());
        // The first billing log line after the tap must read exactly 101, and the record and the
        // upgrade button stay unpaid.
        assertEquals("101", ShadowLog.getLogsForTag("billing").get(0).msg);
        assertEquals(false, user("upgraded"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.upgrade).getVisibility());
    }

    @Test
    public void paidAccountIsUpgradedAndPrimenessOpensThoughts() throws Exception {
        ComponentName ps = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Binding the vending package's billing BIND intent now yields PaidBilling, so the screen
        // sees the monthly subscription as held.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, ps, new PaidBilling());
        viewProfile a = start();
        click(a, R.id.upgrade);
        click(dialog().getWindow().getDecorView(), R.id.monthlyButton);
        assertEquals(true, user("upgraded"));
        // A successful upgrade also stores thoughts as 1, read back from the database as a Long.
        assertEquals(1L, user("thoughts"));
        // Straight after buying, the upgrade button is INVISIBLE, whereas a fresh start of an
        // already upgraded account makes it GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.upgrade).getVisibility());
        a = start();
        assertEquals(true, user("upgraded"));
        assertEquals(View.GONE, a.findViewById(R.id.upgrade).getVisibility());
        click(a, R.id.primeness);
        // For an upgraded account primeness opens viewThoughts instead of the upgrade dialogs the
        // unpaid test sees.
        assertEquals(viewThoughts.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photosUploadAndSwap() throws Exception {
        viewProfile a = start();
        // Tapping the empty first slot opens a picker; the picked file is uploaded to
        // Images/users/<uid>/Image 1, and its download URL becomes photo1URI.
        click(a, R.id.displayImage1);
        pick(a, picture("m.png", 0xffff0000));
        assertEquals(stored("Images/users/" + uid + "/Image 1"), user("photo1URI"));
        // A long press on the still empty third slot also goes straight to a picker.
        a.findViewById(R.id.displayImage3).performLongClick();
        pick(a, picture("t.png", 0xff00ff00));
        String third = stored("Images/users/" + uid + "/Image 3");
        assertEquals(third, user("photo3URI"));
        a.findViewById(R.id.displayImage3).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Once the slot holds a photo, the long press offers a menu whose first item reads as a
        // change option.
        assertTrue(menu.getMenu().findItem(R.id.one).getTitle().toString().contains("Change"));
        // Item two swaps slots 1 and 3: photo1URI takes the third photo's URL, and photo3URI takes
        // the Image 1 URL uploaded earlier.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.two));
        AppHost.idle();
        assertEquals(third, user("photo1URI"));
        assertEquals(stored("Images/users/" + uid + "/Image 1"), user("photo3URI"));
        a.findViewById(R.id.displayImage3).performLongClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item one re-picks slot 3; the new upload goes to Image 3 again, and photo1URI keeps the
        // swapped URL.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.one));
        pick(a, picture("n.png", 0xff0000ff));
        assertEquals(stored("Images/users/" + uid + "/Image 3"), user("photo3URI"));
        assertEquals(third, user("photo1URI"));
    }

    @Test
    public void profileSettingsWriteTagHereForAndBadge() {
        viewProfile a = start();
        click(a, R.id.profilesettingsbutton);
        View d = dialog().getWindow().getDecorView();
        ((TextView) d.findViewById(R.id.tagline)).setText("Hi there");
        ((Spinner) d.findViewById(R.id.spinner)).setSelection(2);
        AppHost.idle();
        assertEquals("Fun", user("hfor"));
        click(d, R.id.set); // no badge picked: the first one is preselected
        // Pressing set saves both the tag and the badge and closes the dialog.
        assertEquals("Hi there", user("tag"));
        assertEquals("Sporty", user("badge"));
        assertFalse(dialog().isShowing());
        click(a, R.id.profilesettingsbutton);
        d = dialog().getWindow().getDecorView();
        // Reopening the dialog shows the saved tag, so it is filled from the record.
        assertEquals("Hi there", ((TextView) d.findViewById(R.id.tagline)).getText().toString());
        // Picking r3 and pressing set stores the third badge's label.
        d.findViewById(R.id.r3).performClick();
        click(d, R.id.set);
        assertEquals("Geeky", user("badge"));
    }

    @Test
    public void matchSettingsWriteChoices() {
        // The record and the preference both start at Male, so the spinner change has to be seen
        // in both places.
        AppHost.write("users/" + uid + "/iSex", "Male");
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("p3", "Male").commit();
        viewProfile a = start();
        click(a, R.id.matchsettingsbutton);
        View d = dialog().getWindow().getDecorView();
        Spinner distance = d.findViewById(R.id.spinner);
        int[] km = {65, 482, 5};
        for (int i = 0; i < 3; i++) {
            // Selections go 1, 2, 0, and the stored distance reads 65, 482 and 5 in turn.
            distance.setSelection((i + 1) % 3);
            AppHost.idle();
            assertEquals(km[i], a.sharedPreferences.getInt("distance", 0));
        }
        ((Spinner) d.findViewById(R.id.sexspinner)).setSelection(1);
        AppHost.idle();
        assertEquals("Female", user("iSex"));
        assertEquals("Female", a.sharedPreferences.getString("p3", null));
        ((RangeBar) d.findViewById(R.id.ageRange)).setRangePinsByValue(25, 40);
        assertEquals("25", a.sharedPreferences.getString("p9", null));
        assertEquals("40", a.sharedPreferences.getString("p10", null));
        Switch verifiedOnly = d.findViewById(R.id.matchVeri);
        // For an unpaid account the verified-only switch opens the billing dialog and stays
        // unchecked.
        click(d, R.id.matchVeri);
        assertNotNull(dialog().findViewById(R.id.monthlyButton));
        assertFalse(verifiedOnly.isChecked());
    }

    @Test
    public void deleteNoticeMenuAndButtons() throws Exception {
        viewProfile a = start();
        // Delete shows a notice with an Ok button only, since nope is hidden.
        click(a, R.id.deletebutton);
        View d = dialog().getWindow().getDecorView();
        assertEquals("Ok", ((TextView) d.findViewById(R.id.yup)).getText().toString());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.nope).getVisibility());
        click(d, R.id.yup);
        assertFalse(dialog().isShowing());
        click(a, R.id.profileMenu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item one finishes the screen; item three signs out and opens Login, so the account is
        // signed back in before the next start.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.one));
        assertTrue(a.isFinishing());
        a = start();
        click(a, R.id.profileMenu);
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.three));
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser());
        AppHost.signIn("ann@x.io");
        a = start();
        // profileDate opens DateManager and profileMessage opens messagesActivity, each checked on
        // a fresh instance.
        click(a, R.id.profileDate);
        assertEquals(com.galtato.feature.Date.DateManager.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a = start();
        click(a, R.id.profileMessage);
        assertEquals(com.galtato.feature.messagesPackage.messagesActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badgeAndPrimenessFollowTheRecord() {
        // Verified shows the badge and hides the verify button; unverified with a verify URL
        // already sent also hides the button but leaves the badge invisible.
        AppHost.write("users/" + uid + "/verified", true);
        AppHost.write("users/" + uid + "/overall/oRating", 5);
        viewProfile a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.verfifiedbadge).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.verify).getVisibility());
        assertEquals(R.drawable.primate5main, shown((ImageView) a.findViewById(R.id.primeness)));
        AppHost.write("users/" + uid + "/verified", false);
        AppHost.write("users/" + uid + "/verify", "file:///sent.jpg");
        AppHost.write("users/" + uid + "/overall/oRating", 0.99);
        a = start();
        assertEquals(View.GONE, a.findViewById(R.id.verify).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.verfifiedbadge).getVisibility());
        assertEquals(R.drawable.primate0main, shown((ImageView) a.findViewById(R.id.primeness)));
    }

    /**
     * Same as the activity overload, but searches a dialog's decor view for the id.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppHost.idle();
    }
}
