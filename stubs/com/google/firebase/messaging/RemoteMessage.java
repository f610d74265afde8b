// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by the registry): a message as FCM
// hands it over, with its notification part (title, body; none for a data-only message) and its data.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Notification notification;
    private final Map<String, String> data;

    /** For runs playing FCM: title and body both null make a data-only message. */
    public RemoteMessage(String title, String body, Map<String, String> data) {
        notification = title == null && body == null ? null : new Notification(title, body);
        this.data = Collections.unmodifiableMap(data == null ? new HashMap<String, String>() : new HashMap<>(data));
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
