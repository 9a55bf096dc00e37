/*
 * Returns the game app's display label, loaded from its application info through the package
 * manager, as text.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;

/**
 * Facts about the game's app.
 */
public class AppInfoUtils {

    public static String getAppName() {
        Context context = ResourceUtils.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
