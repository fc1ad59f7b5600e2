/*
 * Chooses the first real screen when the app starts. With a stored user token, init runs the
 * server init call, checks the installed version against the server's, and opens MainActivity or
 * NewAccountActivity based on the cached init data and the is_saw_new_account flag. Without a
 * token, a two-second timer opens TutorialActivity or LoginActivity based on the is_saw_tutorial
 * flag. Extras read in onCreate go on to MainActivity, and every route finishes this activity. A
 * screen view is sent to the analytics tracker at creation.
 */
package com.talvitix.chevrolet.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    private static final int READ_PHONE_STATE_REQUEST = 10;
    Activity mActivity;
    private Tracker mTracker;
    /**
     * Set whenever the launching intent carries any extras, so it does not prove the launch came
     * from a notification.
     */
    private boolean mIsFromPush = false;
    private String msgType;
    private String msgId;
    /**
     * Kept in a field so onPause can cancel the pending routing task.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        getSupportActionBar();
        mActivity = this;
        mTracker = ((CarLeasingApplication) getApplication()).getDefaultTracker();
        sendScreenName();

        Bundle extras = getIntent().getExtras();
        // msgType and msgId stay null when the extras lack those keys.
        if (extras != null) {
            CustomLogger.log("open splash from push");
            msgType = extras.getString("msgType");
            msgId = extras.getString("msgID");
            mIsFromPush = true;
            CustomLogger.log(TAG, "msgType=" + msgType);
            CustomLogger.log(TAG, "msgId=" + msgId);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        DialogHelper.init(this);
        // Routing runs in onResume, so it repeats each time the activity returns to the foreground
        // until finish is called. onPause cancels the wait, so only one timer is ever pending.
        if (UserManager.getToken().length() > 0) {
            init();
        } else {
            // A cancelled Timer cannot be reused, so each resume creates a new one. The task runs
            // on the Timer's own thread after 2000 ms.
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The flag defaults to false, so a first launch with no saved flag goes to the
                    // tutorial.
                    if (!SharedData.getInstance().getPrefBoolean("is_saw_tutorial", false)) {
                        Intent intent;
                        intent = new Intent(Splash.this.getBaseContext(), TutorialActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent i = new Intent(Splash.this.getBaseContext(), LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        finish();
                    }

                }
            };

            timer.schedule(timerTask, 2000);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // timer is still null if no wait was ever scheduled, for example when a token was present
        // on every resume.
        if (timer != null) {
            timer.cancel();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            // Only a granted result continues into init; a denial leaves the splash screen where
            // it is.
            case READ_PHONE_STATE_REQUEST: {


                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                }

                break;
            }
        }
    }

    /**
     * Re-checks the token because it is also reached from the permission callback.
     */
    private void init() {


        if (UserManager.getToken().length() > 0) {
            ServerManager.getInstance().initCall(new HttpCallback() {
                @Override
                public void callback(int code, String message, String data) {
                        if (code == Constants.ServerCodes.SUCCESS) {
                             if (CheckAppVersion()) {
                                // Reads the init data cached under "initData"; the branch below
                                // depends on its car and purchase-order lists.
                                InitResponse initData = SharedData.getInstance().getObject("initData", InitResponse.class);
                                initData.getDefaultCar();
                                // An account with any car or purchase order goes to MainActivity
                                // once is_saw_new_account is set, otherwise to NewAccountActivity.
                                // An account with neither first refreshes the push token, then
                                // goes to NewAccountActivity.
                                if ((initData.vwCar.size() > 0) || (initData.PurchaseOrder.size() > 0)) {
                                    if (SharedData.getInstance().getPrefBoolean("is_saw_new_account", false)) {
                                        Intent i = new Intent(Splash.this.getBaseContext(), MainActivity.class);
                                        // Push fields are forwarded only when the splash was
                                        // opened with extras.
                                        if (mIsFromPush) {
                                            i.putExtra("msgType", msgType);
                                            i.putExtra("msgId", msgId);
                                        }
                                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(i);
                                        finish();
                                    } else {
                                        Intent i = new Intent(Splash.this.getBaseContext(), NewAccountActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(i);
                                        finish();
                                    }
                                } else {
                                    // Runs before navigation, and its server result is ignored.
                                    UpdatePushToken();
                                    Intent i = new Intent(Splash.this.getBaseContext(), NewAccountActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(i);
                                    finish();
                                }

                            }
                        } else {
                            if (message != null) {
                                // Code 201 sends the user back to login with the server text in
                                // extra "msg". Other codes with text show that text in an alert;
                                // a null message shows a fixed server-error message.
                                if (code == Constants.ServerCodes.WRONG_CREDENTIALS) {
                                    Intent i = new Intent(Splash.this.getBaseContext(), LoginActivity.class);
                                    i.putExtra("msg", message);
                                    startActivity(i);
                                    finish();
                                } else {
                                    try {
                                        DialogHelper.getInstance().showAlertDialog(message);
                                    } catch (Exception e) {

                                    }
                                }

                            }
                            else {
                                DialogHelper.getInstance().showAlertDialog("תקלת שרת\nנא לנסות מאוחר יותר");
                            }
                        }
                }
            });
        } else {
            // Same delayed tutorial-or-login routing as the no-token path in onResume.
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (!SharedData.getInstance().getPrefBoolean("is_saw_tutorial", false)) {
                        Intent intent;
                        intent = new Intent(Splash.this.getBaseContext(), TutorialActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent i = new Intent(Splash.this.getBaseContext(), LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        finish();
                    }

                }
            };

            timer.schedule(timerTask, 2000);
        }
    }


    /**
     * Skips when there is no push token yet or no user token, and sends the token only when it
     * differs from the one the server holds. The server reply is ignored.
     */
    private void UpdatePushToken() {
        InitResponse initData = SharedData.getInstance().getObject("initData", InitResponse.class);
        String registeredToken = initData.vwUserDetail.PushToken;
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refreshedToken == null)
            return;
        if ("".equals(UserManager.getToken()))
            return;

        if (!refreshedToken.equals(registeredToken)) {
            CustomLogger.log(TAG, "UPDATE PUSH token = " + refreshedToken);
            ServerManager.getInstance().pushTokenCall(refreshedToken, new HttpCallback() {
                        @Override
                        public void callback(int code, String message, String data) {

                        }
                    }
            );
        }

    }

    /**
     * Versions compare part by part as numbers: an installed "2.9" against a server "2.10" gives
     * 9 < 10, so the dialog shows. If the package lookup fails, version stays "0". Equal or newer
     * returns true.
     */
    private boolean CheckAppVersion() {
        InitResponse initData = SharedData.getInstance().getObject("initData", InitResponse.class);
        // Every dot-separated part must parse as an integer, or Integer.parseInt below throws
        // NumberFormatException.
        String[] versionFromServer = initData.vwUserDetail.AndroidVersion.split("\\.");
        PackageInfo pInfo;
        String[] version = {"0"};
        PackageManager pm = getPackageManager();
        try {
            pInfo = pm.getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName.split("\\.");
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The first part that differs decides; a missing part counts as 0, so "1.0" equals "1".
        int older = 0;
        // Example: server "3.1.0" against installed "3.1" gives 3-3=0, 1-1=0, then 0-0=0, so older
        // stays 0 and the check passes.
        for (int i = 0; older == 0 && i < Math.max(version.length, versionFromServer.length); i++) {
            older = (i < versionFromServer.length ? Integer.parseInt(versionFromServer[i]) : 0)
                    - (i < version.length ? Integer.parseInt(version[i]) : 0);
        }
        // A positive difference means the server's version is newer. Returning false keeps init
        // from navigating, and the dialog decides what happens next.
        if (older > 0) {
            DisplayWrongVersionDialog(initData.vwUserDetail.AndroidURL);
            return false;
        }
        return true;
    }

    /**
     * Sends a screen view hit so the analytics tracker logs this screen under a fixed name.
     */
    private void sendScreenName() {
        String name = "SplashActivity";
        Log.i(TAG, "Setting screen name: " + name);
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void DisplayWrongVersionDialog(final String urlFinal) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.WrongVersionTitle);
        String isEmployee = "1";

        if (isEmployee.compareTo("1") == 0) {
            builder.setMessage(getResources().getString(R.string.WrongVersion_non_employee));
            builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    {
                        String finalUrl = urlFinal;
                        if (!urlFinal.startsWith("http://") && !urlFinal.startsWith("https://"))
                            finalUrl = "http://" + urlFinal;
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(finalUrl));
                        startActivity(i);
                        Splash.this.finish();
                    }
                }
            });


            // Declining the update closes the splash, and the app goes no further.
            builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Splash.this.finish();
                }
            });
        } else {
            builder.setMessage(getResources().getString(R.string.WrongVersion_employee));
            builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Splash.this.finish();
                }
            });
        }

        //Finally show alert:
        builder.setCancelable(false);
        // With cancelable set to false, Back and outside taps do not dismiss the dialog, so the
        // user must pick a button.
        builder.show();


    }


}
