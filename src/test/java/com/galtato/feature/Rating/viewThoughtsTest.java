/*
 * Robolectric tests for the viewThoughts screen, which shows the user's overall averages as icons
 * and progress bars and lists each rating stored under ratings/<uid> in a swipeable RecyclerView.
 * setUp seeds the averages and a thoughts counter through AppHost.signUp and writes ratings from a
 * and b, then starts the screen, so every test begins with two rows. Helpers read drawable
 * resource ids, bar progress and dialog text back. swipe drives real touch events through the list
 * and returns the dialog the swipe raises.
 */
package com.galtato.feature.Rating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.galtato.feature.AppHost;
import com.galtato.feature.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class viewThoughtsTest {
    private String me;
    private viewThoughts a;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        Map<String, Object> overall = new HashMap<>();
        overall.put("chatRating", 3.42);
        overall.put("dressRating", 5.0);
        overall.put("dateRating", 1.2);
        overall.put("likenessRating", 0);
        overall.put("oRating", 4.5);
        Map<String, Object> fields = new HashMap<>();
        fields.put("overall", overall);
        fields.put("thoughts", 1);
        // overall and thoughts end up in users/<uid>, which the later tests change directly;
        // thoughts 1 allows exactly one confirmed removal.
        me = AppHost.signUp("me@x.com", "Male", 30, fields);
        rate("a", 5, 4, 3, 2);
        rate("b", 1, 1, 1, 1);

        a = AppHost.start(viewThoughts.class, null);
        list = a.findViewById(R.id.thoughtsRecycler);
    }

    private void rate(String from, int chat, int dress, int likeness, int date) {
        Map<String, Object> r = new HashMap<>();
        r.put("chat", chat);
        r.put("dress", dress);
        r.put("likeness", likeness);
        r.put("date", date);
        AppHost.write("ratings/" + me + "/" + from, r);
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, looked up under parent so
     * it serves both the header and a single row.
     */
    private int icon(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int bar(int id) {
        return ((NumberProgressBar) a.findViewById(id)).getProgress();
    }

    /** Swipes the row right with the finger, as a person would, and answers the dialog. */
    private Dialog swipe(int row) {
        // The finger goes down at x 5 and moves in ten steps of a tenth of the width, 10 ms apart,
        // ending at the right edge; on a 1000-pixel list the moves land at 105, 205 and so on up
        // to 1005.
        View v = list.getChildAt(row);
        float y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 5 + list.getWidth() * i / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Advances the main looper's clock two seconds so delayed work posted by the swipe runs,
        // then drains AppHost before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog d) {
        return ((TextView) d.findViewById(R.id.diagcontent)).getText().toString();
    }

    @Test
    public void showsOverallAndOneRowPerRating() {
        // Each overall average maps to an icon and a bar value: chat 3.42 gives primate3main and
        // 40, dress 5.0 gives primate5main and 100, date 1.2 gives primate1main and 15, and
        // likeness 0 gives primate0main and 0. oRating 4.5 gives primate4main, with no bar
        // checked.
        assertEquals(R.drawable.primate3main, icon(a.getWindow().getDecorView(), R.id.oConversation));
        assertEquals(40, bar(R.id.number_progress_convo));
        assertEquals(R.drawable.primate5main, icon(a.getWindow().getDecorView(), R.id.oDress));
        assertEquals(100, bar(R.id.number_progress_dress));
        assertEquals(R.drawable.primate1main, icon(a.getWindow().getDecorView(), R.id.oDate));
        assertEquals(15, bar(R.id.number_progress_date));
        assertEquals(R.drawable.primate0main, icon(a.getWindow().getDecorView(), R.id.oLikeness));
        assertEquals(0, bar(R.id.number_progress_likeness));
        assertEquals(R.drawable.primate4main, icon(a.getWindow().getDecorView(), R.id.oprimeness));
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 shows rating a, whose 5, 4, 3 and 2 map to primate5main down to primate2main.
        View row = list.getChildAt(0);
        assertEquals(R.drawable.primate5main, icon(row, R.id.conversation));
        assertEquals(R.drawable.primate4main, icon(row, R.id.dress));
        assertEquals(R.drawable.primate3main, icon(row, R.id.likeness));
        assertEquals(R.drawable.primate2main, icon(row, R.id.date));

        // Moving row 0 onto row 1 through the screen's own touch-helper callback swaps the rows,
        // so b's all-ones rating comes first.
        assertTrue(a.simpleCallbackItemTouchHelper.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1)));
        AppHost.idle();
        assertEquals(R.drawable.primate1main, icon(list.findViewHolderForAdapterPosition(0).itemView, R.id.conversation));
    }

    @Test
    public void barsCoverHalvesAndNearlyFullRatings() {
        AppHost.write("users/" + me + "/overall/likenessRating", 2.5);
        AppHost.write("users/" + me + "/overall/dateRating", 1.875);
        AppHost.write("users/" + me + "/overall/chatRating", 3.96875);
        a = AppHost.start(viewThoughts.class, null);
        // On the bars, 2.5 gives 50, 1.875 gives 85 and 3.96875 gives 95.
        assertEquals(50, bar(R.id.number_progress_likeness));
        assertEquals(85, bar(R.id.number_progress_date));
        assertEquals(95, bar(R.id.number_progress_convo));
    }

    @Test
    public void swipeRemovesOnceThenTheMonthlyMaximumStopsIt() {
        Dialog d = swipe(0);
        assertEquals("Are you sure you want to remove this thought?", text(d));
        d.findViewById(R.id.nope).performClick();
        AppHost.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(AppHost.read("ratings/" + me + "/a"));

        d = swipe(0);
        // Confirming removes row a and its stored rating and takes thoughts from 1 to 0.
        d.findViewById(R.id.yup).performClick();
        AppHost.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(AppHost.read("ratings/" + me + "/a"));
        assertEquals(0L, AppHost.read("users/" + me + "/thoughts"));

        d = swipe(0);
        // With thoughts at 0 the dialog says the limit is reached, and yup then removes nothing.
        assertTrue(text(d).contains("reached your maximum amount for this month"));
        d.findViewById(R.id.yup).performClick();
        AppHost.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(AppHost.read("ratings/" + me + "/b"));
    }
}
