package com.talvitix.chevrolet.utils;

import android.util.Log;

/**
 * Writes debug lines to logcat. A null message is written as "null".
 */
public class CustomLogger {

    private static final String TAG = "CarLeasing";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
