package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService (Firebase needs Google Play services, which
 * this host lacks). When FirebaseInstanceId makes the install's token it calls onTokenRefresh on
 * each service the manifest declares for com.google.firebase.INSTANCE_ID_EVENT.
 */
public class FirebaseInstanceIdService extends Service {

    /**
     * FirebaseInstanceId makes the service itself, so it hands over the app's context here.
     */
    void attach(Context context) {
        attachBaseContext(context);
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
