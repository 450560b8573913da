/*
 * Shows toasts from any thread by posting the work to a main-looper Handler. All overloads share
 * one Toast whose text and duration are replaced on each call, guarded by a lock object.
 */
package com.valdevio.im.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valdevio.im.AppManager;

public class ToastUtil {

    /**
     * Bound to the main looper, so every posted runnable touches the Toast on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first message with the context from AppManager, then reused by later calls.
     */
    private static Toast toast = null;
    private static Object synObj = new Object(); 

    /**
    * Show the view for the specified duration.
    */
    public static void showMessage(final String msg){
        showMessage(msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final int msg){
        showMessage(msg, Toast.LENGTH_SHORT);
    }


    /**
    * Show the view for the specified duration.
    */
    public static void showMessage(final CharSequence msg,final int len) {
        // Null or empty text is logged as a warning and nothing is shown; the int overload below
        // does no such check.
        if (msg != null && !msg.equals("")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (synObj) {
                        if (toast != null) {
                            toast.setText(msg);
                            toast.setDuration(len);
                        } else {
                            toast = Toast.makeText(AppManager.getContext(), msg, len);
                        }
                        toast.show();
                    }
                }
            });
        } else {
            LogUtil.w("[ToastUtil] response message is null.");
        }
    }

    /** 
    * Show the view for the specified duration. 
    */
    public static void showMessage(final int msg, final int len) {
        // msg is a string resource id, resolved by setText or makeText.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    if (toast != null) {
                        toast.setText(msg);
                        toast.setDuration(len);
                    } else {
                        toast = Toast.makeText(AppManager.getContext(),msg, len);
                    }
                    toast.show();
                }
            }
        });
    }
}
