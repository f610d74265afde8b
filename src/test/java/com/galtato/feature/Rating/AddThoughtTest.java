/*
 * Robolectric tests for the AddThought screen, which stores four smile ratings of one match under
 * ratings/<matchUID>/<myUID>. Each test resets AppHost, signs a user up, opens the screen with
 * matchUID m1 and that uid as extras, taps faces and submits. It then reads the stored tree back
 * through AppHost.
 */
package com.galtato.feature.Rating;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.galtato.feature.AppHost;
import com.galtato.feature.R;
import com.hsalf.smilerating.SmileRating;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddThoughtTest {
    private String me;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        me = AppHost.signUp("me@x.com", "Male", 30, null);
    }

    private AddThought open() {
        return AppHost.start(AddThought.class, new Intent().putExtra("matchUID", "m1").putExtra("myUID", me));
    }

    /**
     * Clicks the face child at index face, and the stored value is that index plus one: face 4 on
     * chatRatingThoughts reads back as 5, and face 0 on dateRating reads back as 1.
     */
    private void pick(AddThought a, int id, int face) {
        ((SmileRating) a.findViewById(id)).getChildAt(face).performClick();
    }

    /**
     * Idles first so queued database work has run before isFinishing is read; closes is true when
     * the submission should be accepted and the screen should end.
     */
    private void submit(AddThought a, boolean closes) {
        a.findViewById(R.id.submit).performClick();
        AppHost.idle();
        assertEquals(closes, a.isFinishing());
    }

    @Test
    public void allFourRatingsAreWrittenUnderMatchAndMe() {
        AddThought a = open();
        pick(a, R.id.chatRatingThoughts, 4);
        pick(a, R.id.dressRating, 3);
        pick(a, R.id.catfishRating, 2);
        pick(a, R.id.dateRating, 0);
        submit(a, true);
        // Stored numbers read back as Long, and catfishRating is saved under the key likeness.
        Map<?, ?> r = (Map<?, ?>) AppHost.read("ratings/m1/" + me);
        assertEquals(5L, r.get("chat"));
        assertEquals(4L, r.get("dress"));
        assertEquals(3L, r.get("likeness"));
        assertEquals(1L, r.get("date"));
    }

    @Test
    public void ratedChatIsHiddenAndMissingRatingsAreRefused() {
        AddThought a = open();
        pick(a, R.id.dressRating, 1);
        pick(a, R.id.catfishRating, 1);
        pick(a, R.id.dateRating, 1);
        submit(a, false);
        assertEquals("You need to provide all your thoughts...", ShadowToast.getTextOfLatestToast());
        // A refused submission leaves nothing at all under the match.
        assertNull(AppHost.read("ratings/m1"));

        // An existing chat rating makes a reopened screen hide chatRatingThoughts and convo, yet
        // leaving dateRating unset is still refused.
        AppHost.write("ratings/m1/" + me + "/chat", 2);
        a = open();
        assertEquals(View.GONE, a.findViewById(R.id.chatRatingThoughts).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.convo).getVisibility());
        pick(a, R.id.dressRating, 1);
        pick(a, R.id.catfishRating, 2);
        submit(a, false);
        assertNull(AppHost.read("ratings/m1/" + me + "/dress"));
        a = open();
        pick(a, R.id.dressRating, 1);
        pick(a, R.id.catfishRating, 2);
        pick(a, R.id.dateRating, 3);
        submit(a, true);
        // The earlier chat value 2 survives beside the three new ones.
        Map<?, ?> r = (Map<?, ?>) AppHost.read("ratings/m1/" + me);
        assertEquals(2L, r.get("chat"));
        assertEquals(2L, r.get("dress"));
        assertEquals(3L, r.get("likeness"));
        assertEquals(4L, r.get("date"));
    }
}
