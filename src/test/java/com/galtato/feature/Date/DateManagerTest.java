/*
 * Exercises the screen listing a user's dates: which stored dates it shows, hides or deletes, how
 * each row is filled, and what a row tap and a swipe do. It also covers the info dialog, the
 * messages button and the overflow menu. The date helper writes records straight into the store
 * before the activity starts, so each test controls creator, accepted state and time. Stored
 * accepted values 1, 2 and 3 show as the approved, pending and rejected icons.
 */
package com.galtato.feature.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galtato.feature.AppHost;
import com.galtato.feature.Login;
import com.galtato.feature.R;
import com.galtato.feature.messagesPackage.messagesActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DateManagerTest {
    String me, them;
    /**
     * now is read once per test instance, so every date time in a test is an offset from the same
     * instant; hour is in milliseconds.
     */
    long now = System.currentTimeMillis(), hour = 3600000;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        Map<String, Object> bob = new HashMap<>();
        bob.put("firstname", "Bob");
        bob.put("photo1URI", "file:///bob.png");
        // Only the match gets a profile map, so the row's name and photo come from this account.
        them = AppHost.signUp("bob@x.com", "Male", 30, bob);
        me = AppHost.signUp("ann@x.com", "Female", 28, null);
    }

    /**
     * mine sets the direction: true makes the signed-in account the creator and the match the
     * recipient, and false reverses this. Both users' indexes point at the id in either case.
     */
    private void date(String id, boolean mine, long accepted, long time) {
        Map<String, Object> d = new HashMap<>(), start = new HashMap<>();
        start.put("time", time);
        d.put("title", "Lunch " + id);
        d.put("placeName", "Cafe");
        d.put("dress", "Casual");
        d.put("latitude", 51.5);
        d.put("longitude", -0.12);
        d.put("accepted", accepted);
        d.put("date", start);
        AppHost.write("dates/" + id + "/createdby", mine ? me : them);
        AppHost.write("dates/" + id + "/sentTo", mine ? them : me);
        AppHost.write("dates/" + id + "/date", d);
        AppHost.write("users/" + me + "/dates/" + id, true);
        AppHost.write("users/" + them + "/dates/" + id, true);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Reads which drawable resource the status icon was created from, so it can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
    }

    private RecyclerView rows(DateManager m) {
        // Idles first so rows loaded after start are bound before the list is read.
        AppHost.idle();
        return m.findViewById(R.id.dateRecycler);
    }

    @Test
    public void listsCurrentDatesAndOpensOne() {
        // Five dates: d1 is mine, pending and an hour ahead; d2 is theirs, accepted and three
        // hours ago; d3 is mine and rejected; d4 is theirs and rejected; d5 is mine, pending and
        // seven hours ago.
        date("d1", true, 2, now + hour);
        date("d2", false, 1, now - 3 * hour);
        date("d3", true, 3, now);
        date("d4", false, 3, now);
        date("d5", true, 2, now - 7 * hour);
        DateManager m = AppHost.start(DateManager.class, null);
        RecyclerView rv = rows(m);
        // Three rows remain. d5 is deleted from the store outright, while d4 stays stored but is
        // not listed.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertNull(AppHost.read("dates/d5"));
        assertNotNull(AppHost.read("dates/d4"));
        // Row 0 is d1 filled with the match's profile values. Its date text starts with the
        // US-locale "EEE MMM dd HH:mm" form of its time.
        View row = rv.getChildAt(0);
        assertEquals("Bob", text(row, R.id.matchName));
        assertEquals("30", text(row, R.id.matchAge));
        assertEquals("file:///bob.png", text(row, R.id.matchURL));
        assertEquals("Lunch d1", text(row, R.id.title));
        assertEquals("Cafe", text(row, R.id.placename));
        assertEquals("Casual", text(row, R.id.dress));
        assertTrue(text(row, R.id.date).startsWith(new SimpleDateFormat("EEE MMM dd HH:mm", Locale.US).format(now + hour)));
        // Rows 1 and 2 carry the approved and rejected icons, which fit d2 and d3.
        assertEquals(R.drawable.approved, icon(rv.getChildAt(1)));
        assertEquals(R.drawable.rejected, icon(rv.getChildAt(2)));

        // A tap opens viewDate with the row's ids and place as string extras, latitude included as
        // "51.5", and finishes this screen.
        row.performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(viewDate.class.getName(), i.getComponent().getClassName());
        assertEquals("d1", i.getStringExtra("dateid"));
        assertEquals(them, i.getStringExtra("matchUID"));
        assertEquals(me, i.getStringExtra("createdby"));
        assertEquals("51.5", i.getStringExtra("latitude"));
        assertTrue(m.isFinishing());
    }

    private Dialog swipe(DateManager m, int position) {
        // Calls the swipe callback directly with a right swipe, skipping touch handling, then
        // returns whatever dialog it opened.
        m.simpleCallbackItemTouchHelper.onSwiped(rows(m).findViewHolderForAdapterPosition(position), ItemTouchHelper.RIGHT);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void swipeCancelsOrDeclines() {
        date("d1", true, 1, now + hour);
        date("d2", false, 2, now + hour);
        // Overwrites longitude with an integer 0; the row still shows "0.0".
        AppHost.write("dates/d2/date/longitude", 0);
        DateManager m = AppHost.start(DateManager.class, null);
        assertEquals("0.0", text(rows(m).getChildAt(1), R.id.longitude));
        // Swiping my own accepted date asks for confirmation, and nope leaves both rows and the
        // record in place.
        Dialog d = swipe(m, 0);
        assertEquals(m.getString(R.string.contentrejectrejectdate), text(d.getWindow().getDecorView(), R.id.rejectdatecontent));
        d.findViewById(R.id.nope).performClick();
        assertEquals(2, rows(m).getChildCount());
        assertNotNull(AppHost.read("dates/d1"));
        // yup cancels the date: the record and both index links are removed, leaving d2 with a
        // pending icon.
        swipe(m, 0).findViewById(R.id.yup).performClick();
        assertNull(AppHost.read("dates/d1"));
        assertNull(AppHost.read("users/" + me + "/dates/d1"));
        assertNull(AppHost.read("users/" + them + "/dates/d1"));
        assertEquals(1, rows(m).getAdapter().getItemCount());
        assertEquals(R.drawable.pending, icon(rows(m).getChildAt(0)));

        // Declining the match's date works differently: accepted becomes 3 and only my index link
        // is removed. The match keeps theirs, and the row disappears.
        swipe(m, 0).findViewById(R.id.yup).performClick();
        assertEquals(3L, AppHost.read("dates/d2/date/accepted"));
        assertNull(AppHost.read("users/" + me + "/dates/d2"));
        assertEquals(true, AppHost.read("users/" + them + "/dates/d2"));
        assertEquals(0, rows(m).getAdapter().getItemCount());
    }

    @Test
    public void infoDialogMenuAndMessages() throws Exception {
        DateManager m = AppHost.start(DateManager.class, null);
        // An info dialog shows as soon as the screen starts, and ok dismisses it.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.ok).performClick();
        assertFalse(d.isShowing());

        // The message button opens the messages list and closes this screen.
        m.findViewById(R.id.messageDate).performClick();
        assertEquals(messagesActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());

        // A fresh instance is needed because the previous one is finishing.
        m = AppHost.start(DateManager.class, null);
        m.findViewById(R.id.dateMenu).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is invoked directly. Item three signs out and opens Login; item one
        // finishes the screen.
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(R.id.three));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Login.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(R.id.one));
        assertTrue(m.isFinishing());
    }
}
