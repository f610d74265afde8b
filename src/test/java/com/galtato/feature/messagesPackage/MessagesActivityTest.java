/*
 * Tests messagesActivity's list of matches over an AppHost database. open signs up two matched
 * accounts and then the current user. It links each match through a shared chat id, a like, one
 * message and a notification flag naming the last sender, then sets up the activity. row finds a
 * bound view holder by shown name or adapter position, idling first so list updates land, and
 * swipe calls the item touch callback directly and returns the confirmation dialog it opens. Tests
 * cover list contents and opening a chat, unmatching, drag reordering, and the info dialog, menu
 * and date button.
 */
package com.galtato.feature.messagesPackage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtato.feature.AppHost;
import com.galtato.feature.R;
import com.galtato.feature.Chat.ChatActivity;
import com.galtato.feature.Date.DateManager;
import com.galtato.feature.Login;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {
    /**
     * Uids of the current user and the two matches; chats holds the chat ids in the order open
     * creates them.
     */
    String me, bea, cat;
    String[] chats;
    messagesActivity a;
    /**
     * Kept so tests can pause and resume the same activity and check the list is rebuilt from the
     * record.
     */
    ActivityController<messagesActivity> c;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private String user(String email, String name, double rating) {
        Map<String, Object> f = new HashMap<>();
        f.put("firstname", name);
        f.put("photo1URI", "file:/" + name);
        f.put("overall/oRating", rating);
        return AppHost.signUp(email, "female", 25, f);
    }

    private String match(String other, String lastBy) {
        // push yields a fresh unique key that serves as the chat id stored on both sides of the
        // match.
        String chat = AppHost.root().child("chat").push().getKey();
        AppHost.write("users/" + me + "/connections/matches/" + other + "/ChatId", chat);
        AppHost.write("users/" + other + "/connections/matches/" + me + "/ChatId", chat);
        AppHost.write("users/" + me + "/connections/like/" + other, true);
        Map<String, Object> m = new HashMap<>();
        m.put("createdBy", lastBy);
        m.put("text", "hi");
        AppHost.root().child("chat").child(chat).push().setValue(m);
        // The flag is keyed by the last sender: in Bea's chat Bea sent last, so the user has a new
        // message there, while in Cat's chat the user sent last.
        AppHost.write("chat/chatNotification/" + chat + "/" + lastBy, true);
        return chat;
    }

    private void open() {
        bea = user("b@x.com", "Bea", 4.7);
        cat = user("c@x.com", "Cat", 2);
        // Signing up the current user last leaves it as the account the activity reads.
        me = AppHost.signUp("a@x.com", "male", 27, null);
        chats = new String[] {match(bea, bea), match(cat, me)};
        c = Robolectric.buildActivity(messagesActivity.class).setup();
        a = c.get();
        AppHost.idle();
    }

    private RecyclerView rv() {
        return a.findViewById(R.id.messageRecycler);
    }

    private MatchesViewHolders row(Object key) {
        AppHost.idle();
        for (int i = 0; i < rv().getChildCount(); i++) {
            MatchesViewHolders h = (MatchesViewHolders) rv().getChildViewHolder(rv().getChildAt(i));
            // key is either a shown name or an Integer adapter position, and equals only matches
            // its own type; a row that is not an attached child gives null.
            if (key.equals(h.mMatchName.getText().toString()) || key.equals(h.getAdapterPosition())) return h;
        }
        return null;
    }

    private Dialog swipe(String name) {
        // The swipe callback is called directly with a right swipe instead of simulating touch
        // events.
        a.simpleCallbackItemTouchHelper.onSwiped(row(name), ItemTouchHelper.RIGHT);
        return ShadowDialog.getLatestDialog();
    }

    private String names() {
        // Joins the first two rows' names, for example "BeaCat", so the order can be compared as
        // one string.
        return "" + row(0).mMatchName.getText() + row(1).mMatchName.getText();
    }

    @Test
    public void listsMatchesAndOpensChat() throws Exception {
        open();
        MatchesViewHolders h = row("Bea");
        assertEquals("25", h.mMatchAge.getText().toString());
        // A rating of 4.7 shows primate4main.
        assertEquals(R.drawable.primate4main, shadowOf(h.oRating.getDrawable()).getCreatedFromResId());
        // An unread chat shows an animated new-message marker; Cat's chat, last sent by the user,
        // keeps it hidden.
        assertNotNull(h.newMessage.getAnimation());
        assertEquals(View.VISIBLE, h.newMessage.getVisibility());
        assertEquals(View.GONE, row("Cat").newMessage.getVisibility());
        h.itemView.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(bea, i.getStringExtra("matchId"));
        assertEquals("file:/Bea", i.getStringExtra("displayPic"));
        assertEquals("Bea", i.getStringExtra("name"));
        assertEquals("25", i.getStringExtra("age"));
        // Only a message with createdBy Cat is added and no notification flag is written, yet
        // after pause and resume Cat's row shows the animated marker.
        AppHost.root().child("chat").child(chats[1]).push().child("createdBy").setValue(cat);
        c.pause().resume();
        assertEquals(View.VISIBLE, row("Cat").newMessage.getVisibility());
        assertNotNull(row("Cat").newMessage.getAnimation());
    }

    @Test
    public void swipeAsksBeforeUnmatching() {
        open();
        Dialog d = swipe("Bea");
        // nope closes the dialog and leaves the row and the like in place.
        d.findViewById(R.id.nope).performClick();
        assertFalse(d.isShowing());
        assertNotNull(row("Bea"));
        assertEquals(true, AppHost.read("users/" + me + "/connections/like/" + bea));
        // yup removes the row, the like, the chat, its notification node and the match entries on
        // both sides.
        swipe("Bea").findViewById(R.id.yup).performClick();
        assertNull(row("Bea"));
        assertNull(AppHost.read("users/" + me + "/connections/like/" + bea));
        assertNull(AppHost.read("chat/" + chats[0]));
        assertNull(AppHost.read("chat/chatNotification/" + chats[0]));
        assertNull(AppHost.read("users/" + me + "/connections/matches/" + bea));
        assertNull(AppHost.read("users/" + bea + "/connections/matches"));
        // With a flag set on Cat's chat, unmatching removes only the row and the like; the chat,
        // its notification and both match entries stay.
        AppHost.write("chat/" + chats[1] + "/flag", true);
        swipe("Cat").findViewById(R.id.yup).performClick();
        assertNull(row("Cat"));
        assertNull(AppHost.read("users/" + me + "/connections/like/" + cat));
        assertEquals(true, AppHost.read("chat/" + chats[1] + "/flag"));
        assertNotNull(AppHost.read("chat/chatNotification/" + chats[1]));
        assertNotNull(AppHost.read("users/" + me + "/connections/matches/" + cat));
        assertNotNull(AppHost.read("users/" + cat + "/connections/matches/" + me));

        // Dan's side holds a ChatId while the user's entry has only since; signing in again makes
        // the user current after Dan's sign-up, and unmatching must still clear both sides.
        String dan = user("d@x.com", "Dan", 3);
        AppHost.signIn("a@x.com");
        AppHost.write("users/" + me + "/connections/matches/" + cat, null);
        AppHost.write("users/" + me + "/connections/matches/" + dan + "/since", 1);
        AppHost.write("users/" + dan + "/connections/matches/" + me + "/ChatId", "c9");
        c = Robolectric.buildActivity(messagesActivity.class).setup();
        a = c.get();
        swipe("Dan").findViewById(R.id.yup).performClick();
        AppHost.idle();
        assertNull(AppHost.read("users/" + me + "/connections/matches/" + dan));
        assertNull(AppHost.read("users/" + dan + "/connections/matches"));
    }

    @Test
    public void dragReorders() {
        open();
        String before = names();
        assertTrue(a.simpleCallbackItemTouchHelper.onMove(rv(), row(0), row(1)));
        // Moving row 0 onto row 1 swaps the two three-letter names, so "BeaCat" becomes "CatBea",
        // and that order survives pause and resume.
        String after = before.substring(3) + before.substring(0, 3);
        assertEquals(after, names());
        c.pause().resume();
        assertEquals(after, names());
    }

    @Test
    public void infoDialogMenuAndDateButton() throws Exception {
        me = AppHost.signUp("a@x.com", "male", 27, null);
        // Starting with an empty intent shows an info dialog first, which ok dismisses.
        a = AppHost.start(messagesActivity.class, new Intent());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.ok));
        d.findViewById(R.id.ok).performClick();
        assertFalse(d.isShowing());
        a.findViewById(R.id.messageMenu).performClick();
        // Item three signs out and opens Login; item one then finishes the activity.
        a.optionMenu.getMenu().performIdentifierAction(R.id.three, 0);
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        a.optionMenu.getMenu().performIdentifierAction(R.id.one, 0);
        assertTrue(a.isFinishing());
        AppHost.signIn("a@x.com");
        a = AppHost.start(messagesActivity.class, new Intent());
        // messageThought opens DateManager and finishes the messages screen.
        a.findViewById(R.id.messageThought).performClick();
        assertEquals(DateManager.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
