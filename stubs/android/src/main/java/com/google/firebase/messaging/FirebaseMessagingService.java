// Stand-in for Firebase Cloud Messaging, which can't be had here: the service the push service hands
// messages and new tokens to. Nothing delivers pushes here: a test creates the subclass and
// calls onMessageReceived / onNewToken itself, as the push service would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
