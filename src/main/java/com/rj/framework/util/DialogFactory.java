/*
 * Static helpers for toasts, alerts and two kinds of modal dialog. One wait dialog and one request
 * dialog are tracked in static fields, so each show call first closes the previous one of its
 * kind. The request dialog clears its own field when it is cancelled or dismissed. ToastDialog
 * closes the tracked request dialog but does not store its own alert, so closeDialog cannot close
 * that alert later.
 */
package com.rj.framework.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rj.framework.R;

public class DialogFactory {

    /**
     * Shared across all callers and contexts, so at most one wait dialog is tracked at a time.
     */
    private static ProgressDialog waitDialog;
    /**
     * Set only by creatRequestDialog. It is cleared by closeDialog, which the dialog's cancel and
     * dismiss listeners also call.
     */
    private static Dialog currentDialog;

    public static void showWaitDialog(Context context, String title,
            String message) {
        // Closes any earlier wait dialog before storing the new one.
        closeWaitDialog();
        waitDialog = ProgressDialog.show(context, title, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showAlart(Context context, String tips, String message,
            String negative_btn_title) {
        // A null or empty button title is replaced by a fixed default label.
        if (negative_btn_title == null || negative_btn_title.equals("")) {
            negative_btn_title = "\u0237\ufffd\ufffd";
        }
        new AlertDialog.Builder(context).setTitle(tips).setMessage(message)
                .setNegativeButton(negative_btn_title, null).show();
    }

    /**
     * Dismiss errors are swallowed, so the field is cleared even if the dialog's window is already
     * gone.
     */
    public static void closeWaitDialog() {
        if (waitDialog != null) {
            try {
                waitDialog.dismiss();
            } catch (Exception ex) {
            }
            waitDialog = null;
        }
    }

    public static void closeDialog() {
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                try {
                    currentDialog.dismiss();
                } catch (Exception ex) {
                }
            }
            // Cleared whether or not the dialog was still showing, so a hidden dialog stops being
            // tracked.
            currentDialog = null;
        }
    }

    public static Dialog creatRequestDialog(final Context context, String tip) {
        closeDialog();
        Dialog dialog = new MDialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_layout);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        int width = ScreenUtil.getScreenWidth(context);
        int height = ScreenUtil.getScreenHeight(context);
        // Sizes from the shorter screen side, so the result does not depend on orientation. For
        // example, 1080 by 1920 pixels gives 0.6 × 1080 = 648.
        int standar = width < height ? width : height;
        lp.width = (int) (0.6 * standar);

        TextView titleTxtv = (TextView) dialog.findViewById(R.id.tvLoad);
        // A null or empty tip falls back to a fixed default loading text.
        if (tip == null || tip.length() == 0) {
            titleTxtv.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\u0421\ufffd\ufffd\ufffd");
        } else {
            titleTxtv.setText(tip);
        }

        currentDialog = dialog;
        currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                closeDialog();
            }
        });
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check stops a dialog that has been replaced from clearing the field
                // that now holds a newer dialog.
                if (currentDialog == dialog) {
                    closeDialog();
                }
            }
        });
        return dialog;
    }

    public static void ToastDialog(Context context, String msg) {
        ToastDialog(context, "\ufffd\ufffd\u02be", msg, null);
    }

    public static void ToastDialog(Context context, String title, String msg,
            final DialogInterface.OnClickListener onClickListener) {
        closeDialog();
        // A one-element array lets the anonymous listeners share a flag from a final local. It is
        // set on a button click so the dismissal that follows does not call the listener a second
        // time.
        final boolean[] clicked = new boolean[1];
        final AlertDialog ad = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(msg)
                .setPositiveButton("\u0237\ufffd\ufffd", onClickListener == null ? null
                        : new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clicked[0] = true;
                                onClickListener.onClick(dialog, which);
                            }
                        }).create();
        // A dismissal other than the button also calls the listener, with which set to 0.
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With a null listener the positive button gets no handler and this callback does
                // nothing.
                if (onClickListener != null && !clicked[0])
                    onClickListener.onClick(ad, 0);
            }
        });
        ad.show();
    }

}
