/*
 * Wraps Context broadcast calls so every sent intent is first limited to this app's own package.
 * Ordered sends require no receiver permission, and registration calls pass straight through.
 */
package com.valdevio.im.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 广播管理器
 */
public class BroadcastHelper {
    private static Intent setDefaultParame(Context context,Intent intent){
        // Mutates and returns the caller's intent rather than a copy.
        intent.setPackage(context.getPackageName());
        return intent;
    }

    public static void sendBroadcast(Context context, Intent intent){
        context.sendBroadcast(setDefaultParame(context,intent));
    }

    public static void sendOrdereBroadcast(Context context, Intent intent){
        // A null permission lets any receiver in the package get the ordered broadcast.
        context.sendOrderedBroadcast(setDefaultParame(context,intent),null);
    }

    public static void registerReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter){
        context.registerReceiver(broadcastReceiver,intentFilter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver){
        context.unregisterReceiver(broadcastReceiver);
    }
}
