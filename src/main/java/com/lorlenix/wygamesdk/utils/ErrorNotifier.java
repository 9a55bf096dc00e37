package com.lorlenix.wygamesdk.utils;

import android.util.Log;

/**
 * Records an error message of the server in the log; the screens show it themselves.
 */
public class ErrorNotifier {
    public static final String TAG = "WyGameSdk";

    public static void notifyError(String msg) {
        Log.e(TAG, "server error: " + msg);
    }
}
