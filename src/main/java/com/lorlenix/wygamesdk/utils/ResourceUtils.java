package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Resources looked up by name at run time, the SDK's context, and the input rules of the login
 * screens.
 */
public class ResourceUtils {
    private static Context context;

    /**
     * Called by the login activity before any screen shows; the application context is kept.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The id of the resource of the given type ("id", "string", "layout", ...) and name, 0 if none.
     */
    public static int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResId(String name, String type) {
        return getId(name, type);
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    public static int getInteger(int id) {
        return context.getResources().getInteger(id);
    }

    public static float getDimension(int id) {
        return context.getResources().getDimension(id);
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * An 18-character resident ID: 17 digits and a check digit (0-9 or X) computed from them with
     * the weights 2^(17-i) mod 11.
     */
    public static boolean isValidIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard) || !idCard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        char check = "10X98765432".charAt(sum % 11);
        return Character.toUpperCase(idCard.charAt(17)) == check;
    }
}
