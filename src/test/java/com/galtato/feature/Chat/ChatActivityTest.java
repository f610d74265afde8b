/*
 * Drives ChatActivity against the database for one matched pair. setUp creates two accounts and
 * writes the same chat id under each user's matches; the helpers write messages directly (say),
 * type and press send (send), and read chat/<id> back (msgs). The tests then check what the screen
 * shows and writes for messaging, limits, rating, reporting and the menu. The screen is always
 * opened as me, since signUp leaves the last created account signed in.
 */
package com.galtato.feature.Chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.galtato.feature.AppHost;
import com.galtato.feature.Date.dateArrange;
import com.galtato.feature.Login;
import com.galtato.feature.Matches.MainActivity;
import com.galtato.feature.R;
import com.galtato.feature.Rating.AddThought;
import com.google.firebase.auth.FirebaseAuth;
import com.hsalf.smilerating.SmileRating;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * me signs up last so it is the signed-in user; chat is a push key generated locally without
     * any write.
     */
    String me, them, chat;
    ChatActivity a;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        them = AppHost.signUp("b@x.com", "female", 25, null);
        me = AppHost.signUp("a@x.com", "male", 27, null);
        chat = AppHost.root().child("chat").push().getKey();
        AppHost.write("users/" + me + "/connections/matches/" + them + "/ChatId", chat);
        AppHost.write("users/" + them + "/connections/matches/" + me + "/ChatId", chat);
    }

    private void say(String by, long time) {
        Map<String, Object> m = new HashMap<>();
        m.put("createdBy", by);
        m.put("text", "t" + time);
        m.put("timestamp", time);
        // Not awaited; callers idle or open the activity afterwards, and opening idles.
        AppHost.root().child("chat").child(chat).push().setValue(m);
    }

    private ChatActivity open() {
        // Also assigns a, so later helpers act on the most recently opened screen.
        return a = AppHost.start(ChatActivity.class, new Intent().putExtra("matchId", them)
                .putExtra("displayPic", "pic").putExtra("name", "Bea").putExtra("age", "25"));
    }

    private void send(String text) {
        ((EditText) a.findViewById(R.id.messageText)).setText(text);
        a.findViewById(R.id.send).performClick();
        // Only the main looper is idled here; the tests call AppHost.idle once after a batch of
        // sends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<?, ?> msgs() {
        Object m = AppHost.read("chat/" + chat);
        // A chat with no messages reads as null and is returned as an empty map, so size() is 0.
        return m == null ? new HashMap<>() : (Map<?, ?>) m;
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        AppHost.idle();
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    private int icon() {
        return shadowOf(((ImageButton) a.findViewById(R.id.messageThought)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsAndSendsMessages() {
        // DateFormat uses the device time zone, and the expected text is produced the same way, so
        // the check holds in any zone.
        long day = 86400000L;
        say(them, day);
        say(me, 2 * day);
        open();
        RecyclerView rv = a.findViewById(R.id.ChatRecycler);
        // Position 0 holds the day-1 message by them, so the list runs oldest first.
        ChatViewHolders h = (ChatViewHolders) rv.findViewHolderForAdapterPosition(0);
        assertEquals("t" + day, h.mMessage.getText().toString());
        assertEquals(DateFormat.format("dd-MM-yyyy (HH:mm)", day).toString(), h.mTimestamp.getText().toString());
        int[] theirs = new int[2], mine = new int[2];
        h.mMessage.getLocationInWindow(theirs);
        ((ChatViewHolders) rv.findViewHolderForAdapterPosition(1)).mMessage.getLocationInWindow(mine);
        // Their message must start in the left quarter and mine past the middle of the list.
        assertTrue("theirs on the left, mine on the right", theirs[0] < rv.getWidth() / 4 && mine[0] > rv.getWidth() / 2);
        say(them, 3 * day);
        AppHost.idle();
        // A message written while the screen is open appears without reopening it.
        assertEquals(3, rv.getAdapter().getItemCount());
        long before = System.currentTimeMillis();
        send("hello");
        // The empty send adds nothing: three existing plus hello and again gives 5, both on screen
        // and in the database.
        send("");
        send("again");
        AppHost.idle();
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals(5, msgs().size());
        // Messages written by say have text starting with "t"; the others are the two sent through
        // the screen.
        for (Object o : msgs().values()) {
            Map<?, ?> m = (Map<?, ?>) o;
            if (!m.get("text").toString().startsWith("t")) {
                assertEquals(me, m.get("createdBy"));
                assertTrue((Long) m.get("timestamp") >= before);
            }
        }
        // Sending sets the sender's flag to true and the other's to false under
        // chat/chatNotification/<chatId>.
        assertEquals(true, AppHost.read("chat/chatNotification/" + chat + "/" + me));
        assertEquals(false, AppHost.read("chat/chatNotification/" + chat + "/" + them));
    }

    @Test
    public void sendWaitsUntilTheChatIsKnown() {
        // With no ChatId on my side of the match the send is ignored: the typed text stays and
        // nothing is written.
        AppHost.write("users/" + me + "/connections/matches/" + them + "/ChatId", null);
        open();
        send("hello");
        assertEquals("hello", ((EditText) a.findViewById(R.id.messageText)).getText().toString());
        assertNull(AppHost.read("chat"));
    }

    @Test
    public void limitsUnansweredAndTotalMessages() {
        open();
        // With no reply yet, 11 sends store only 10 messages; the eleventh gives the warning
        // toast, a record under warnings/<me>, a disabled send button and a hidden rating button.
        for (int i = 0; i < 11; i++) send("m" + i);
        AppHost.idle();
        assertEquals(10, msgs().size());
        assertEquals("You've sent too many messages and received a warning, wait for them to respond", ShadowToast.getTextOfLatestToast());
        assertEquals(chat, AppHost.read("warnings/" + me + "/chatID"));
        assertFalse(a.findViewById(R.id.send).isEnabled());
        assertEquals(View.GONE, shown(R.id.messageThought));

        // One reply from them followed by reopening lifts the unanswered limit: 31 sends store 30
        // more, giving 10 + 1 + 30 = 41, and the 31st is refused with the second toast.
        say(them, 5);
        open();
        for (int i = 0; i < 31; i++) send("n" + i);
        AppHost.idle();
        assertEquals(41, msgs().size());
        assertEquals("You've sent too many messages please come back later", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.send).isEnabled());
        // Unlike the unanswered case, the rating and date buttons stay visible here.
        assertEquals(View.VISIBLE, shown(R.id.messageThought));
        assertEquals(View.VISIBLE, shown(R.id.messageHeart));
    }

    @Test
    public void ratesChat() throws Exception {
        // Eleven messages, the first from them and ten from me, make the rating button show on
        // opening.
        for (int i = 0; i < 11; i++) say(i == 0 ? them : me, i);
        open();
        assertEquals(View.VISIBLE, shown(R.id.messageThought));
        click(R.id.messageThought);
        Dialog d = ShadowDialog.getLatestDialog();
        View ok = d.findViewById(R.id.chatratingconfirm);
        // Confirm stays hidden until a face is chosen.
        assertEquals(View.INVISIBLE, ok.getVisibility());
        SmileRating r = d.findViewById(R.id.chatRating);
        // The stored rating comes from the last face clicked: child 3 gives 4.
        r.getChildAt(1).performClick();
        r.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        AppHost.idle();
        // Ratings are stored under the rated user: ratings/<them>/<me>/chat.
        assertEquals(4L, AppHost.read("ratings/" + them + "/" + me + "/chat"));
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, shown(R.id.messageThoughtDone));

        // Each reopening shows a different icon: chat rating only (button disabled), chat and date
        // ratings, then chat rating plus users/<me>/hasMet/<them>, whose click opens AddThought
        // with both uids.
        open();
        assertEquals(R.drawable.thoughtreviewdone, icon());
        assertFalse(a.findViewById(R.id.messageThought).isEnabled());
        AppHost.write("ratings/" + them + "/" + me + "/date", 3);
        open();
        assertEquals(R.drawable.thoughtreviewdonetotal, icon());
        AppHost.write("ratings/" + them + "/" + me + "/date", null);
        AppHost.write("users/" + me + "/hasMet/" + them, true);
        open();
        assertEquals(R.drawable.thoughtaddtotal, icon());
        click(R.id.messageThought);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(AddThought.class.getName(), i.getComponent().getClassName());
        assertEquals(them, i.getStringExtra("matchUID"));
        assertEquals(me, i.getStringExtra("myUID"));
    }

    @Test
    public void reportsMatch() {
        // Pressing yes with an empty reason only toasts and writes nothing.
        say(them, 5);
        open();
        click(R.id.messageReport);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.yes).performClick();
        assertEquals("Please provide a reason", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.read("reports"));
        ((EditText) d.findViewById(R.id.reportinput)).setText("rude");
        d.findViewById(R.id.yes).performClick();
        AppHost.idle();
        // The report lands under reports/<them>/<me> with its timestamp read back as a Long;
        // reporting also flags the chat, removes both users' matches, blocks each for the other
        // and finishes the screen.
        Map<?, ?> rep = (Map<?, ?>) AppHost.read("reports/" + them + "/" + me);
        assertEquals("rude", rep.get("reason"));
        assertEquals(chat, rep.get("chatId"));
        assertTrue(rep.get("timestamp") instanceof Long);
        assertEquals(true, AppHost.read("chat/" + chat + "/flag"));
        assertNull(AppHost.read("users/" + me + "/connections/matches"));
        assertNull(AppHost.read("users/" + them + "/connections/matches"));
        assertEquals(true, AppHost.read("users/" + them + "/connections/blockedBy/" + me));
        assertEquals(true, AppHost.read("users/" + me + "/connections/blockedBy/" + them));
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuAndDateButton() {
        open();
        // The heart button passes both uids and the name, picture and age given to open() on to
        // dateArrange.
        click(R.id.messageHeart);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(dateArrange.class.getName(), i.getComponent().getClassName());
        assertEquals(me, i.getStringExtra("userId"));
        assertEquals(them, i.getStringExtra("matchId"));
        assertEquals("Bea", i.getStringExtra("name"));
        assertEquals("pic", i.getStringExtra("matchURI"));
        assertEquals("25", i.getStringExtra("matchAge"));
        open();
        click(R.id.messageMenu);
        // Item three signs out and starts Login without finishing; item one starts MainActivity
        // and finishes.
        a.optionMenu.getMenu().performIdentifierAction(R.id.three, 0);
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(a.isFinishing());
        a.optionMenu.getMenu().performIdentifierAction(R.id.one, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
