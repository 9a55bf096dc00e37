package com.lorlenix.wygamesdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Pictures: the visitor's account screenshot saved to the device's Pictures folder, and images
 * loaded from a URL into a view.
 */
public class BitmapSaver {

    /**
     * Writes the bitmap as a PNG under Pictures/; false when it could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "wy_account_" + System.currentTimeMillis() + ".png");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ErrorNotifier.notifyError("screenshot not saved: " + e);
            return false;
        }
    }

    /**
     * Downloads the image off the main thread and shows it in the view; nothing changes when it
     * can't be read.
     */
    public static void loadImage(final String url, final ImageView view) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    ErrorNotifier.notifyError("image not loaded: " + url + " " + e);
                }
            }
        }).start();
    }
}
