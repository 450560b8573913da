package com.valdevio.im.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog DialogFactory builds its request (progress) dialog on, with the given theme.
 */
public class MDialog extends Dialog {

    public MDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
