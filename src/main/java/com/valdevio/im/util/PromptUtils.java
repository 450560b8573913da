/*
 * Shows user prompts (toasts, alert and confirm dialogs, and a loading dialog) for a context held
 * through a WeakReference, so an Activity passed in can still be collected. Each method first gets
 * the context and does nothing once it is gone. At most one message dialog and one progress dialog
 * are tracked; showing an alert or confirm first dismisses whichever tracked dialog is showing,
 * the progress dialog taking precedence. checkResult and checkResultToast turn a ResultEx into the
 * matching prompt and return whether it succeeded.
 */
package com.valdevio.im.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valdevio.im.R;
import com.valdevio.im.dialog.DialogFactory;
import com.rj.framework.net.HttpResult;
import com.rj.framework.structs.ResultEx;

import java.lang.ref.WeakReference;

/**
 * 提示交互管理器
 * （Toast, Dialog)
 */
public class PromptUtils {

    /**
     * 当前上下文引用
     */
    private WeakReference<Context> context;
    /**
     * The last alert or confirm dialog shown; replaced on every show.
     */
    private Dialog showDialog;
    //加载网络时候显示这个dialog
    private Dialog progressDialog;

    public PromptUtils(Context context) {
        this.context = new WeakReference<Context>(context);
    }

    /**
     * 检测ResultEx是否成功并弹出提示
     * @param result
     * @return 返回执行结果，并已弹出提示
     */
    public boolean checkResult(ResultEx result) {
        // Null result: generic alert; failure without network: toast; failure with a message: that
        // message in an alert; other failures: generic alert. Returns true only on success, which
        // shows nothing.
        boolean res = false;
        if(result == null){
            showAlert(R.string.send_error);
        } else if(!result.isSuccess()){
            if(result.getErrorCode() == HttpResult.ERROR_CODE_NO_NETWORK){
                showToast(R.string.tips_no_network);
            } else if (result.getMsg() != null && !result.getMsg().isEmpty()) {
                showAlert(result.getMsg());
            } else {
                showAlert(R.string.send_error);
            }
        } else {
            res = true;
        }
        return res;
    }

    /**
     * 检测ResultEx是否成功并弹出提示
     * @param result
     * @return 返回执行结果，并已弹出提示
     */
    public boolean checkResultToast(ResultEx result) {
        // Same rules as checkResult, except failures are shown as toasts; a null result still
        // opens an alert.
        boolean res = false;
        if(result == null){
            showAlert(R.string.send_error);
        } else if(!result.isSuccess()){
            if(result.getErrorCode() == HttpResult.ERROR_CODE_NO_NETWORK){
                showToast(R.string.tips_no_network);
            } else if (result.getMsg() != null && !result.getMsg().isEmpty()) {
                showToast(result.getMsg());
            } else {
                showToast(R.string.send_error);
            }
        } else {
            res = true;
        }
        return res;
    }

    /**
     * Dismisses and forgets the message dialog and reports whether one was there.
     */
    private boolean checkOldDialog(){
        boolean res = showDialog != null;
        if(res) {
            // dismiss can throw when the dialog's window is no longer attached; errors are ignored
            // so the reference is still cleared.
            try {showDialog.dismiss();} catch (Exception ex) {}
        }
        showDialog = null;
        return res;
    }

    private boolean checkCanShowDialog(){
        // Dismisses at most one dialog: while the progress dialog is showing, a showing message
        // dialog is left open. Always returns true, so it never blocks a show.
        if(progressDialog != null && progressDialog.isShowing()){
            try {progressDialog.dismiss();} catch (Exception ex) {}
            progressDialog = null;
        } else if(showDialog != null && showDialog.isShowing()){
            try {showDialog.dismiss();} catch (Exception ex) {}
            showDialog = null;
        }
        return true;
    }

    public void showAlert(String text) {
        showAlert(text, null);
    }

    /**
     * Resolves the string resource first; nothing happens once the context is gone.
     */
    public void showAlert(int text) {
        if(context.get() != null) {
            showAlert(context.get().getString(text));
        }
    }

    public void showAlert(String text, DialogInterface.OnClickListener listener) {
        Context ctx = context.get();
        if(ctx != null && checkCanShowDialog()) {
            // Stored so the next show or showProgress can see and dismiss it.
            showDialog = DialogFactory.buildToastDialog(ctx,
                    ctx.getString(R.string.dialog_title_tips),
                    text,
                    listener);
            showDialog.show();
        }
    }

    public void showAlert(int text, DialogInterface.OnClickListener listener) {
        if(context.get() != null) {
            showAlert(context.get().getString(text), listener);
        }
    }

    public void showConfirm(String text, DialogInterface.OnClickListener listener) {
        Context ctx = context.get();
        if(ctx != null && checkCanShowDialog()) {
            showDialog = DialogFactory.buildConfirmDialog(ctx,
                    ctx.getString(R.string.dialog_title_tips),
                    text,
                    listener);
            showDialog.show();
        }
    }

    /**
     * 显示提示信息
     * @param message
     */
    public void showToast(String message) {
        if(context.get() != null) {
            // Toasts are not tracked, so no other method here dismisses them.
            Toast.makeText(context.get(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示提示信息
     * @param stringres
     */
    public void showToast(int stringres) {
        if(context.get() != null) {
            showToast(context.get().getString(stringres));
        }
    }

    /**
     * 显示进度条
     * @param show
     */
    public void showProgress(Boolean show) {
        // A Boolean argument of null throws when unboxed here.
        if(show){
            Context ctx = context.get();
            // A new loading dialog opens only when neither dialog is showing, so repeated calls do
            // not stack dialogs and loading never covers a message.
            if(ctx != null && (progressDialog == null || !progressDialog.isShowing())
                    && (showDialog == null || !showDialog.isShowing())) {
                progressDialog = DialogFactory.creatRequestDialog(ctx,
                        ctx.getString(R.string.dialog_loading_tip));
                progressDialog.show();
            }
        } else {
            // The reference is cleared even when the dialog was already hidden, so the next show
            // builds a fresh one.
            if(progressDialog != null){
                if(progressDialog.isShowing()){
                    try {progressDialog.dismiss();} catch (Exception ex) {}
                }
                progressDialog = null;
            }
        }
    }
}
