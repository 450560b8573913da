/*
 * Static wrappers over android.util.Log that pass each message through String.valueOf, so a null
 * message prints as the text "null".
 */
package com.valdevio.im.util;

import android.util.Log;

/**
 * The app's log calls, written to android.util.Log; calls without a tag log under TAG.
 */
public class LogUtil {

    private static final String TAG = "ImLog";

    /**
     * Gives a class's simple name to use as a tag; for this class it would be LogUtil.
     */
    public static String getLogUtilsTag(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /**
     * Only d and w have a form without a tag.
     */
    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
