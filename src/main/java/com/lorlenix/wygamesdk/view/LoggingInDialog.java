package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * The "logging in" dialog shown while a login request is under way; it can't be cancelled by the
 * player.
 */
public class LoggingInDialog extends Dialog {

    public LoggingInDialog(Context context) {
        super(context);
        setContentView(ResourceUtils.getId("wy_dialog_logging_in", "layout"));
        setCancelable(false);
    }
}
