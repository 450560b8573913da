package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent). There is no
 * analytics service here: page visits and the online configuration are dropped, and reported
 * errors go to the log. Nothing of it reaches the app.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportError(Context context, Throwable error) {
        Log.w(TAG, "reportError", error);
    }

    public static void reportError(Context context, String error) {
        Log.w(TAG, "reportError: " + error);
    }

    public static void updateOnlineConfig(Context context) {
    }
}
