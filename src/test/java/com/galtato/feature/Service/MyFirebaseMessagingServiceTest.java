/*
 * Calls MyFirebaseMessagingService.onMessageReceived directly with RemoteMessage values built from
 * a title, a body and a data map. It counts what reaches the notification manager through
 * Robolectric's shadow of it.
 */
package com.galtato.feature.Service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galtato.feature.AppHost;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void postsOnItsChannelExceptForChatMessages() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);
        // A data map with a chat key stops the notification, with or without a title and body.
        service.onMessageReceived(new RemoteMessage("New chat message!", "hi", Collections.singletonMap("chat", "c1")));
        assertEquals(0, nm.size());
        service.onMessageReceived(new RemoteMessage(null, null, Collections.singletonMap("chat", "c1")));
        assertEquals(0, nm.size());
        // Without a chat key a message still posts, even when its title and data are null.
        service.onMessageReceived(new RemoteMessage(null, "no title", null));
        assertEquals(1, nm.size());
        service.onMessageReceived(new RemoteMessage("Date request", "Ann asked you out", Collections.singletonMap("date", "d1")));
        // getNotification looks a notification up by the id it was posted with; the date request
        // is expected under id 1, on channel Prime8, which the service must also have created.
        Notification n = nm.getNotification(1);
        assertEquals("Prime8", n.getChannelId());
        assertNotNull(manager.getNotificationChannel("Prime8"));
        assertEquals("Date request", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann asked you out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
