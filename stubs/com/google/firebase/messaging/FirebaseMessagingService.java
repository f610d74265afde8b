// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by the registry): a
// Service that is handed each incoming message. A run plays FCM: it creates the service and calls
// onMessageReceived with a RemoteMessage it builds.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
