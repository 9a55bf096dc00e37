package com.lorlenix.wygamesdk.utils;

/**
 * The same lookups as ResourceUtils, under the names some screens call.
 */
public class StringResUtils {

    public static int getId(String name, String type) {
        return ResourceUtils.getId(name, type);
    }

    public static int getResId(String name, String type) {
        return ResourceUtils.getId(name, type);
    }

    public static String getString(int id) {
        return ResourceUtils.getString(id);
    }
}
