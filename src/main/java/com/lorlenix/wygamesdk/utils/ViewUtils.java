package com.lorlenix.wygamesdk.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The SDK's look, applied to views of its screens: plain (a white panel, dark text) or accent (a
 * deep green button with white text, a deep green link).
 */
public class ViewUtils {
    private static final int TEXT = 0xFF333333;
    private static final int ACCENT = 0xFF2E7D32;

    private static void plain(View view) {
        if (view instanceof TextView && !(view instanceof EditText)) {
            ((TextView) view).setTextColor(TEXT);
        } else if (!(view instanceof TextView)) {
            view.setBackgroundColor(Color.WHITE);
        }
    }

    private static void accent(View view) {
        if (view instanceof Button) {
            view.setBackgroundResource(ResourceUtils.getId("wy_selector_btn_deep_green", "drawable"));
            ((Button) view).setTextColor(Color.WHITE);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(ACCENT);
        }
    }

    public static void applyViewStyle(View view) {
        plain(view);
    }

    public static void applyAccentStyle(View view) {
        accent(view);
    }
}
