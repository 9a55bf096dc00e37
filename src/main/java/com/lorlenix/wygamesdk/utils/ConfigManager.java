/*
 * Reads and writes the SDK's flags in one private preferences file through a lazily created
 * singleton; each call fetches the file from ResourceUtils' context, so ResourceUtils.init must
 * run first.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings and flags on the device (SharedPreferences "wy_sdk_config").
 */
public class ConfigManager {
    private static ConfigManager instance;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ResourceUtils.getContext().getSharedPreferences("wy_sdk_config", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public long getLong(String key) {
        // A key never written reads as 0.
        return prefs().getLong(key, 0L);
    }

    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        // apply() changes the in-memory value at once and writes it to disk in the background.
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
