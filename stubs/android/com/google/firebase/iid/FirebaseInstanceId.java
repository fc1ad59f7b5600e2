package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.talvitix.chevrolet.CarLeasingApplication;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (Firebase needs Google Play services, which this
 * host lacks). The first getToken of an install makes a random token and keeps it in the app's
 * SharedPreferences; every later call answers the same token. Making it calls onTokenRefresh, on
 * the main thread, of the services the manifest declares for com.google.firebase.INSTANCE_ID_EVENT.
 */
public final class FirebaseInstanceId {

    private static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFS_NAME = "firebase_instance_id";
    private static final String TOKEN_KEY = "token";

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        Context context = CarLeasingApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN_KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(TOKEN_KEY, token).apply();
            notifyTokenRefresh(context);
        }
        return token;
    }

    private void notifyTokenRefresh(Context context) {
        Intent intent = new Intent(INSTANCE_ID_EVENT).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            try {
                final FirebaseInstanceIdService service =
                        (FirebaseInstanceIdService) Class.forName(info.serviceInfo.name).newInstance();
                service.attach(context);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        service.onTokenRefresh();
                    }
                });
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make " + info.serviceInfo.name, e);
            }
        }
    }
}
