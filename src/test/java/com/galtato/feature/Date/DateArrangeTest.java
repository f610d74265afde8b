/*
 * Drives the date-arranging screen through a full booking under Robolectric. It checks what the
 * screen shows, the prompts it gives for missing input, the record it writes and the alarm it
 * schedules. setUp signs up two accounts, fills the preferences the screen reads, and opens the
 * screen for the match. The pick and click helpers wrap the dialog and button steps so each
 * assertion sees the settled state. The single test then repeats the flow on a fresh screen to
 * show that a second booking gets its own alarm and record.
 */
package com.galtato.feature.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtato.feature.AppHost;
import com.galtato.feature.R;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.location.places.ui.PlacePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DateArrangeTest {
    /**
     * them is the match the date is sent to; me is the account signed up second, which the stored
     * record names as creator.
     */
    String me, them;
    dateArrange a;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        them = AppHost.signUp("bob@x.com", "Male", 30, null);
        me = AppHost.signUp("ann@x.com", "Female", 28, null);
        // The three values reappear later: userName as the creator name on screen, and p3 and p4
        // as the sexPref and mySex extras of the scheduled alarm. commit is synchronous, so they
        // are in place before the screen starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userName", "Ann").putString("p3", "Male").putString("p4", "Female").commit();
        // The match id and display name reach the screen only through these intent extras.
        a = AppHost.start(dateArrange.class, new Intent().putExtra("matchId", them).putExtra("name", "Bob"));
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        // Each click is followed by AppHost.idle so that results the tap triggers are in place
        // before the caller asserts.
        AppHost.idle();
    }

    /** Opens the date dialog, shows the given time in its picker and presses Set. */
    private Dialog pick(Date when) {
        click(R.id.dateBtn);
        // The dialog is taken as the latest one shown, so this relies on dateBtn opening a dialog
        // on each call.
        Dialog d = ShadowDialog.getLatestDialog();
        ((SingleDateAndTimePicker) d.findViewById(R.id.dtp)).setDefaultDate(when);
        d.findViewById(R.id.set).performClick();
        return d;
    }

    @Test
    public void arrangesDateAndSetsAlarm() {
        // The saying is chosen from several, so any of the listed words is accepted rather than
        // one exact text.
        assertTrue(((TextView) a.findViewById(R.id.randomsayingDate)).getText().toString().matches(".*(K.I.S.S|kiss|pizza|raisins).*"));
        assertEquals("Ann", ((TextView) a.findViewById(R.id.userIdDate)).getText().toString());
        assertEquals("Bob", ((TextView) a.findViewById(R.id.matchIdDate)).getText().toString());

        // A time an hour in the past must be refused with a toast, and the dialog must stay open
        // for another try.
        Dialog d = pick(new Date(System.currentTimeMillis() - 3600000));
        assertEquals("Pick a date and time in the future", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // This is a time about two hours ahead, cut down to a whole minute. For example, with
        // currentTimeMillis at 1,000,030,000 the division gives 16,667, adding 120 gives 16,787,
        // and multiplying gives 1,007,220,000. The test later expects this exact value as the
        // stored time and as the alarm trigger.
        long when = (System.currentTimeMillis() / 60000 + 120) * 60000;
        pick(new Date(when));
        assertFalse(d.isShowing());
        assertFalse(((TextView) a.findViewById(R.id.dateId)).getText().toString().isEmpty());

        // With a date set but no place, saving is refused with a place prompt.
        click(R.id.doit);
        assertEquals("Please select a place", ShadowToast.getTextOfLatestToast());
        click(R.id.placeBtn);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION_PICK_PLACE, asked.getAction());
        // Delivers a place picker result for the request just made; the name, latitude and
        // longitude travel as the PlacePicker extras.
        shadowOf(a).receiveResult(asked, dateArrange.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_NAME, "Cafe Rio")
                .putExtra(PlacePicker.EXTRA_LATITUDE, 51.5).putExtra(PlacePicker.EXTRA_LONGITUDE, -0.12));
        assertEquals("Cafe Rio", ((TextView) a.findViewById(R.id.placeid)).getText().toString());
        click(R.id.doit);
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        // Until a title is given, nothing is written under dates and the screen stays open.
        assertNull(AppHost.read("dates"));
        assertFalse(a.isFinishing());

        ((Spinner) a.findViewById(R.id.dateSpinner)).setSelection(2);
        ((EditText) a.findViewById(R.id.titleArrange)).setText("dinner out");
        // With spinner position 2 and a lowercase title, saving succeeds. The record stores dress
        // "Casual" and the title with its first letter raised, "Dinner out".
        click(R.id.doit);
        assertTrue(a.isFinishing());
        // The date id is a generated key, so it is taken as the single key under dates.
        Map<String, Object> dates = (Map<String, Object>) AppHost.read("dates");
        String id = dates.keySet().iterator().next();
        Map<String, Object> date = (Map<String, Object>) AppHost.read("dates/" + id);
        // The record holds creator and recipient ids plus a nested date map. accepted starts at 2,
        // the value the manager screen shows with the pending icon.
        assertEquals(me, date.get("createdby"));
        assertEquals(them, date.get("sentTo"));
        Map<String, Object> o = (Map<String, Object>) date.get("date");
        assertEquals("Dinner out", o.get("title"));
        assertEquals("Casual", o.get("dress"));
        assertEquals("Cafe Rio", o.get("placeName"));
        assertEquals(51.5, o.get("latitude"));
        assertEquals(-0.12, o.get("longitude"));
        assertEquals(2L, o.get("accepted"));
        assertEquals(when, ((Map<String, Object>) o.get("date")).get("time"));
        // Both users' indexes link to the new id with true.
        assertEquals(true, AppHost.read("users/" + me + "/dates/" + id));
        assertEquals(true, AppHost.read("users/" + them + "/dates/" + id));

        // The alarm fires at the chosen time. Its PendingIntent carries the place, both user ids,
        // the date id, and the p3 and p4 preferences as sexPref and mySex.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) a.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(when, alarm.getTriggerAtMs());
        Bundle x = shadowOf(alarm.operation).getSavedIntent().getExtras();
        assertEquals(51.5, x.getDouble("latitude"), 0);
        assertEquals(-0.12, x.getDouble("longitude"), 0);
        assertEquals(them, x.getString("matchUID"));
        assertEquals(me, x.getString("myUID"));
        assertEquals(id, x.getString("dateUID"));
        assertEquals("Male", x.getString("sexPref"));
        assertEquals("Female", x.getString("mySex"));

        // A second date gets its own alarm, with its own date id.
        a = AppHost.start(dateArrange.class, new Intent().putExtra("matchId", them).putExtra("name", "Bob"));
        // A fresh screen for the same match, where a place and a title are given before any date.
        click(R.id.placeBtn);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, dateArrange.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_NAME, "Pub").putExtra(PlacePicker.EXTRA_LATITUDE, 51.6).putExtra(PlacePicker.EXTRA_LONGITUDE, -0.1));
        ((EditText) a.findViewById(R.id.titleArrange)).setText("drinks");
        click(R.id.doit);
        // Without a date, the save is refused with a date prompt and the screen stays open.
        assertEquals("Please select a date", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // One hour after the first date, so the two alarms have different trigger times.
        pick(new Date(when + 3600000));
        click(R.id.doit);
        ShadowAlarmManager.ScheduledAlarm second = shadowOf((AlarmManager) a.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The second alarm's PendingIntent differs from the first, and its dateUID leads to a
        // record titled "Drinks", so each booking keeps its own id.
        assertNotEquals(alarm.operation, second.operation);
        assertEquals("Drinks", AppHost.read("dates/" + shadowOf(second.operation).getSavedIntent().getStringExtra("dateUID") + "/date/title"));
    }
}
