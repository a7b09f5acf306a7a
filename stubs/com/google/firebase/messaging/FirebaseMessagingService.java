// Stand-in for Firebase Cloud Messaging: FirebaseMessagingService. Nothing delivers pushes here; a
// run plays the host and calls onMessageReceived on the service with a RemoteMessage it builds.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
