/*
 * Tests the screen that shows one date: its detail fields, a travel time from the device to the
 * place, the share intent, the accept or reject dialog and the in-person meet check. Each test
 * opens the screen with the string extras a DateManager row tap passes. The store, the device
 * location and the match's GeoFire entry are set separately. setUp places the device at 50.6,-0.12
 * and sets p3 to Male, the sex under which at() writes the match's location.
 */
package com.galtato.feature.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.galtato.feature.AppHost;
import com.galtato.feature.R;
import com.galtato.feature.Rating.AddThought;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewDateTest {
    String me, them;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        them = AppHost.signUp("bob@x.com", "Male", 30, null);
        me = AppHost.signUp("ann@x.com", "Female", 28, null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("p3", "Male").commit();
        AppHost.locate(50.6, -0.12);
    }

    /** viewDate as a tap on a DateManager row opens it. */
    private viewDate open(boolean mine, String accepted) {
        // Every value is a string, including the accepted state and the coordinates; mine sets
        // createdby to the signed-in account or to the match.
        Intent i = new Intent().putExtra("title", "Lunch").putExtra("accepted", accepted).putExtra("time", "Tue Mar 05 14:00")
                .putExtra("matchName", "Bob").putExtra("matchUID", them).putExtra("dress", "Casual")
                .putExtra("matchPic", "file:///bob.png").putExtra("age", "30").putExtra("dateid", "d1").putExtra("place", "Cafe")
                .putExtra("createdby", mine ? me : them).putExtra("longitude", "-0.12").putExtra("latitude", "51.5");
        return AppHost.start(viewDate.class, i);
    }

    private static String text(viewDate v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int status(viewDate v) {
        // Returns the resource id the status drawable was created from.
        return shadowOf(((ImageView) v.findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks, idles and returns the latest dialog, which is an older one if the click opened none.
     */
    private static Dialog tap(viewDate v, int id) {
        v.findViewById(id).performClick();
        AppHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsDetailsTravelTimeAndShares() {
        viewDate v = open(false, "2");
        assertEquals("Lunch", text(v, R.id.viewDatetitle));
        assertEquals("Bob, ", text(v, R.id.viewDateName));
        assertEquals("30", text(v, R.id.viewDateAge));
        assertEquals("Tue Mar 05 14:00", text(v, R.id.viewDatetimecontent));
        assertEquals("Cafe", text(v, R.id.viewDateplacecontent));
        assertEquals("Casual", text(v, R.id.viewDatedresscontent));
        // The travel time is filled in later, so the test idles up to 100 times until the field
        // has text, then expects "2 hr 0 mins".
        for (int n = 0; n < 100 && text(v, R.id.viewDateTravelcontent).isEmpty(); n++) AppHost.idle();
        assertEquals("2 hr 0 mins", text(v, R.id.viewDateTravelcontent));

        // Share opens a chooser wrapping a SEND intent whose text names the match, the time and
        // the place.
        v.findViewById(R.id.viewDateShare).performClick();
        Intent chooser = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*date with Bob.*Tue Mar 05 14:00 at Cafe.*"));
    }

    @Test
    public void statusDialogAcceptsRejectsOrCancels() {
        viewDate v = open(false, "2");
        // For the match's pending date, accept stores 1 and shows the approved icon, and the
        // now-accepted date offers the meet confirmation straight away.
        tap(v, R.id.status).findViewById(R.id.accept).performClick();
        assertEquals(1L, AppHost.read("dates/d1/date/accepted"));
        assertEquals(R.drawable.approved, status(v));
        Dialog meet = tap(v, R.id.manualmeet);
        assertNotNull("an accepted date can be met at once", meet.findViewById(R.id.yup));
        meet.dismiss();
        // A fresh pending screen, where reject stores 3 and shows the rejected icon.
        v = open(false, "2");
        tap(v, R.id.status).findViewById(R.id.reject).performClick();
        assertEquals(3L, AppHost.read("dates/d1/date/accepted"));
        assertEquals(R.drawable.rejected, status(v));

        // Puts the stored state back to pending after that rejection.
        AppHost.write("dates/d1/date/accepted", 2);
        Dialog d = tap(open(true, "2"), R.id.status);
        assertEquals(v.getString(R.string.acceptrejectholding), ((TextView) d.findViewById(R.id.acceptRejectstitle)).getText().toString());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.accept).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.reject).getVisibility());
        d = tap(open(true, "1"), R.id.status);
        assertEquals(v.getString(R.string.acceptrejectaccepted), ((TextView) d.findViewById(R.id.acceptRejectstitle)).getText().toString());
        d.findViewById(R.id.reject).performClick();
        AppHost.idle();
        assertEquals(3L, AppHost.read("dates/d1/date/accepted"));
    }

    @Test
    public void noKnownLocationLeavesTravelTimeAndMeetUnchecked() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Clears the last known GPS fix so the screen has no device location.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        at(them, 50.6012);
        viewDate v = open(false, "1");
        // Without a fix, the travel field stays empty.
        assertEquals("", text(v, R.id.viewDateTravelcontent));
        tap(v, R.id.manualmeet).findViewById(R.id.yup).performClick();
        AppHost.idle();
        // After the meet confirmation, nothing exists under dates/d1.
        assertNull(AppHost.read("dates/d1"));
    }

    private void at(String uid, double lat) {
        // Writes uid's location at lat,-0.12 under GeoFire/Male with a callback that ignores the
        // result, then idles so the write has landed. The longitude equals the device's, so
        // latitude alone sets the distance: 0.0012 degrees is about 133 m and 0.0025 about 278 m.
        new GeoFire(AppHost.root().child("GeoFire/Male")).setLocation(uid, new GeoLocation(lat, -0.12), (k, e) -> { });
        AppHost.idle();
    }

    @Test
    public void manualMeetChecksDistance() throws Exception {
        // A recorded meet hides the meet button.
        AppHost.write("users/" + them + "/hasMet/" + me, true);
        assertEquals(View.GONE, open(false, "1").findViewById(R.id.manualmeet).getVisibility());
        AppHost.write("users/" + them + "/hasMet", null);
        // While the date is pending, confirming a meet is refused with a toast.
        tap(open(false, "2"), R.id.manualmeet);
        assertEquals("You're date needs to be accepted before you can confirm your meet", ShadowToast.getTextOfLatestToast());

        // At about 278 m from the device the meet fails with a toast, and no meet is recorded.
        at(them, 50.6025);
        viewDate v = open(false, "1");
        assertEquals(View.VISIBLE, v.findViewById(R.id.manualmeet).getVisibility());
        tap(v, R.id.manualmeet).findViewById(R.id.yup).performClick();
        AppHost.idle();
        assertEquals("Failed: You and your match are not close enough", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.read("dates/d1"));

        // At about 133 m the meet passes and hasMet is set on the date and in both users' hasMet
        // maps, so the cutoff lies between these two distances.
        at(them, 50.6012);
        v = open(false, "1");
        tap(v, R.id.manualmeet).findViewById(R.id.yup).performClick();
        AppHost.idle();
        assertEquals(true, AppHost.read("dates/d1/date/hasMet"));
        assertEquals(true, AppHost.read("users/" + them + "/hasMet/" + me));
        assertEquals(true, AppHost.read("users/" + me + "/hasMet/" + them));
        // The success dialog's verify button marks the match verified and records who verified
        // them; thoughts opens AddThought with both ids.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.verifybtn).performClick();
        AppHost.idle();
        assertEquals(true, AppHost.read("users/" + them + "/verified"));
        assertEquals(true, AppHost.read("users/" + them + "/verification/by/" + me));
        d.findViewById(R.id.thoughtsbtn).performClick();
        Intent t = shadowOf(v).getNextStartedActivity();
        assertEquals(AddThought.class.getName(), t.getComponent().getClassName());
        assertEquals(them, t.getStringExtra("matchUID"));
        assertEquals(me, t.getStringExtra("myUID"));
    }
}
