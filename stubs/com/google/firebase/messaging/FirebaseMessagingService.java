// Stand-in for Firebase Cloud Messaging's receiving service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Called for each message that reaches the app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the app is given a new push token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
