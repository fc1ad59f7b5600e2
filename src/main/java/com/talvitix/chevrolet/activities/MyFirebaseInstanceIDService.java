/*
 * Responds to Firebase token refreshes by reading the new registration token and sending it to the
 * server through ServerManager.pushTokenCall. The response is ignored, so nothing here checks
 * whether the upload succeeded.
 */
package com.talvitix.chevrolet.activities;

import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService{

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Only a fixed message is logged, not the token value.
        CustomLogger.log("ContentValues", "Refreshed token");

        ServerManager.getInstance().pushTokenCall(refreshedToken, new HttpCallback() {
            @Override
            public void callback(int responseCode, String errorMessage, String data) {
            }
        });

    }
}
