/* Stand-in for Firebase Cloud Messaging's service (Google's service is not here): a plain Service; a test or the start hands it messages and tokens. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** A new registration token: from now on it is the instance's token. */
    public void onNewToken(String token) {
        // Firebase's own onNewToken does nothing; here it sets what getToken returns.
        FirebaseInstanceId.getInstance().token = token;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
