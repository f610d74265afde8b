/*
 * Checks that DeletionManager.deleteAccount, run for the user signUp has just created, removes
 * that user from the matches of everyone matched with them. It also checks that the user and each
 * chat they share are flagged under deletion/.
 */
package com.galtato.feature.Service;

import static org.junit.Assert.*;

import com.galtato.feature.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeletionManagerTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /**
     * Writes one ChatId on both users' sides of the pair.
     */
    private static void match(String a, String b, String chat) {
        AppHost.write("users/" + a + "/connections/matches/" + b + "/ChatId", chat);
        AppHost.write("users/" + b + "/connections/matches/" + a + "/ChatId", chat);
    }

    @Test
    public void deleteAccountRemovesMeFromEveryMatch() {
        String me = AppHost.signUp("me@x.com", "Male", 30, null);
        match(me, "u2", "c1");
        match(me, "u3", "c2");
        // A match between two other users must stay, and its chat c3 must not be flagged.
        match("u2", "u4", "c3");
        new DeletionManager().deleteAccount();
        AppHost.idle();
        assertNull(AppHost.read("users/u2/connections/matches/" + me));
        assertNull(AppHost.read("users/u3/connections/matches/" + me));
        assertEquals("c3", AppHost.read("users/u2/connections/matches/u4/ChatId"));
        assertEquals(true, AppHost.read("deletion/" + me));
        assertEquals(true, AppHost.read("deletion/chats/c1"));
        assertEquals(true, AppHost.read("deletion/chats/c2"));
        assertNull(AppHost.read("deletion/chats/c3"));
    }
}
