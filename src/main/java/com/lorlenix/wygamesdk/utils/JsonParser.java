package com.lorlenix.wygamesdk.utils;

import com.google.gson.Gson;

/**
 * JSON to the result beans (Gson), and the logging of the error messages they carry.
 */
public class JsonParser {
    private static final Gson GSON = new Gson();

    /**
     * Null for null or empty JSON.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static void logError(String msg) {
        ErrorNotifier.notifyError(msg);
    }
}
