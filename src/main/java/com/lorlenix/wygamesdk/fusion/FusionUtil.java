package com.lorlenix.wygamesdk.fusion;

import android.util.Log;

/**
 * Reports to the fusion channel SDK. That SDK is an outside service not present here, so events
 * are only recorded in the log under TAG.
 */
public class FusionUtil {
    public static final String TAG = "WyFusion";
    private static final FusionUtil INSTANCE = new FusionUtil();

    public static FusionUtil getInstance() {
        return INSTANCE;
    }

    public void fusionRegister(String type) {
        fusionRegister(type, "");
    }

    public void fusionRegister(String type, String uid) {
        Log.i(TAG, "register " + type + " " + uid);
    }
}
