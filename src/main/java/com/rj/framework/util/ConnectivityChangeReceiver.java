package com.rj.framework.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells its subclass whether the network is there each time the connectivity broadcast comes,
 * also when it is registered (the broadcast is sticky). Register it with FILTER.
 */
public abstract class ConnectivityChangeReceiver extends BroadcastReceiver {

    public static final IntentFilter FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SystemUtil.isNetworkAvailable(context)) {
            onConnected();
        } else {
            onDisconnected();
        }
    }

    protected abstract void onConnected();

    protected abstract void onDisconnected();
}
