// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (no served
// Firebase version fits the code): the Service Firebase hands each push message to.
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
