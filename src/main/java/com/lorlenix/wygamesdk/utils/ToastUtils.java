/*
 * Shows a short toast with the application context; null or empty messages are dropped and nothing
 * is shown.
 */
package com.lorlenix.wygamesdk.utils;

import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short messages to the player.
 */
public class ToastUtils {

    public static void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(ResourceUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
