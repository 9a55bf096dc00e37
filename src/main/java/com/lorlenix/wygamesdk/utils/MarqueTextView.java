package com.lorlenix.wygamesdk.utils;

import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One-line input fields that scroll sideways instead of wrapping, and the long texts of the
 * agreement screens: bundled (res/raw by name) or read from a URL.
 */
public class MarqueTextView {

    public static void applyTo(EditText editText) {
        editText.setMaxLines(1);
        editText.setHorizontallyScrolling(true);
    }

    /**
     * The text at an http(s) URL (read on the caller's thread), else the bundled raw text of that
     * name; null when it can't be read.
     */
    public static String loadText(String nameOrUrl) {
        try {
            InputStream in;
            if (nameOrUrl.startsWith("http://") || nameOrUrl.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(nameOrUrl).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                in = connection.getInputStream();
            } else {
                in = ResourceUtils.getContext().getResources().openRawResource(ResourceUtils.getId(nameOrUrl, "raw"));
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            ErrorNotifier.notifyError("text not read: " + nameOrUrl + " " + e);
            return null;
        }
    }
}
