/*
 * Static helpers for toasts, simple alerts and two kinds of progress dialog, plus shortcuts that
 * build alert dialogs through DialogEx.AlertBuilder. Static fields shared by every caller track at
 * most one ProgressDialog in waitDialog and one loading dialog in currentDialog. showWaitDialog,
 * and creatRequestDialog with autoClose, close the tracked dialog before showing a new one. Both
 * close methods ignore exceptions from dismiss and clear the reference either way.
 */
package com.valdevio.im.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valdevio.im.R;
import com.rj.framework.util.ScreenUtil;

public class DialogFactory {
	
	private static ProgressDialog waitDialog;
    private static Dialog currentDialog;
	
	public static void showWaitDialog(Context context,String title,String message){
		// Dismisses any earlier wait dialog before storing the new reference.
		closeWaitDialog();
		waitDialog = ProgressDialog.show(context, title, message);
	}
	
	public static void showToast(Context context,String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A null or empty okTitle falls back to a fixed label. The only button is the negative one
	 * with no listener, so it just closes the alert.
	 */
	public static void showAlart(Context context,String tips,String message,String okTitle)
	{
	    if (okTitle == null || okTitle.equals(""))
	    {
	        okTitle = "确认";
	    }
		new AlertDialog.Builder(context).setTitle(tips)
		 .setMessage(message).setNegativeButton(okTitle, null)
		 .show();
	}
	
	public static void closeWaitDialog(){
		if(waitDialog != null){
            // Exceptions from dismiss are ignored, and the field is cleared regardless.
            try {
                waitDialog.dismiss();
            } catch (Exception e) {
            }
            waitDialog = null;
		}
	}

    public static void closeDialog(){
        if(currentDialog != null){
            if(currentDialog.isShowing()) {
                try {
                    currentDialog.dismiss();
                } catch (Exception e) {
                }
            }
            currentDialog = null;
        }
    }
	
	public static Dialog creatRequestDialog(Context context, String tip){
        return creatRequestDialog(context, tip, true, true);
	}

    /**
     * autoClose closes the tracked loading dialog first and makes the new one tracked. With
     * closeable false, the back key cannot cancel it, and the key listener consumes the search key
     * while returning false for every other key.
     */
    public static Dialog creatRequestDialog(Context context, String tip, boolean autoClose, boolean closeable){
        if(autoClose){
            closeDialog();
        }
        Dialog dialog= new MDialog(context,R.style.dialog);
        if(!closeable) {
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    return keyCode == KeyEvent.KEYCODE_SEARCH;
                }
            });
        }
        dialog.setContentView(R.layout.dialog_loading);

        Window window = dialog.getWindow();
        // 窗口宽度为屏幕较短边的60%
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = ScreenUtil.getScreenWidth(context);
        int height = ScreenUtil.getScreenHeight(context);
        // Example: a 1080x1920 screen gives a shorter side of 1080, so the width is set to 648
        // pixels.
        width = width >= height ? height : width;
        lp.width = (int) (0.6 * width);
        TextView titleTxtv = (TextView) dialog.findViewById(R.id.tvLoad);
        // A null or empty tip shows a fixed default text instead.
        if(tip==null ||tip.length()==0) {
            titleTxtv.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\u0421\ufffd\ufffd\ufffd");
        }
        else {
            titleTxtv.setText(tip);
        }

        if(autoClose) {
            currentDialog = dialog;

            // Cancel and dismiss both go through closeDialog, which clears currentDialog. The
            // dismiss check compares against currentDialog, so an older dialog dismissed after
            // being replaced does not close the newer one.
            currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    closeDialog();
                }
            });
            currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    if (arg0 == currentDialog) {
                        closeDialog();
                    }
                }
            });
        }
        return dialog;
    }

    public static Dialog buildToastDialog(Context context, String msg) {
        return buildToastDialog(context, context.getString(R.string.dialog_title_tips), msg, null);
    }

    public static Dialog buildToastDialog(Context context, String title, String msg,
                                          DialogInterface.OnClickListener onClickListener)    {
        // Null button text keeps the layout's default label, and mustCallBack is false, so the
        // listener runs only when OK is pressed.
        Dialog ad = new DialogEx.AlertBuilder(context).setContent(title, msg, false).setOkBtn(null, onClickListener).create();
        return ad;

    }
    public static Dialog buildConfirmDialog(Context context, String title, String msg,
                                          DialogInterface.OnClickListener onClickListener)    {
        // The cancel button gets no listener, so it only dismisses the dialog.
        Dialog ad = new DialogEx.AlertBuilder(context).setContent(title, msg, false).setOkBtn(null, onClickListener).setCandelBtn(null, null).create();
        return ad;

    }

    /**
     * Same as buildConfirmDialog, except that the OK label comes from the btn_update_ok string.
     */
    public static Dialog buildUpdateConfirmDialog(Context context, String title, String msg,
                                            DialogInterface.OnClickListener onClickListener) {
        Dialog ad = new DialogEx.AlertBuilder(context).setContent(title,
                msg, false).setOkBtn(context.getString(R.string.btn_update_ok), onClickListener).setCandelBtn(
                null, null).create();
        return ad;
    }
}
