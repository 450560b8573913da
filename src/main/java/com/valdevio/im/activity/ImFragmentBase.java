/*
 * Lets subclass fragments receive broadcasts through one receiver that forwards each intent to
 * onReceiveBroadcast; the receiver is unregistered when the fragment's view is destroyed.
 */
package com.valdevio.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valdevio.im.util.BroadcastHelper;

public class ImFragmentBase extends FragmentBase {


    InternalReceiver internalReceiver = null;

    /**
     * A null array registers nothing; every call reuses the same receiver instance with a new
     * filter built from the given actions.
     */
    protected final void registerReceiver(String[] actionArray) {
        if (actionArray != null) {
            IntentFilter intentfilter = new IntentFilter();
            //添加过滤器的Action
            for (String action : actionArray) {
                intentfilter.addAction(action);
            }

            if (internalReceiver == null) {
                internalReceiver = new InternalReceiver();
            }
            BroadcastHelper.registerReceiver(getActivity(), internalReceiver, intentfilter);
        }
    }

    /**
     * Does nothing by default; override it to handle the actions passed to registerReceiver.
     */
    protected void onReceiveBroadcast(Intent intent) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only if registerReceiver ever created the receiver; the field is kept
        // afterwards.
        if (internalReceiver != null) {
            BroadcastHelper.unregisterReceiver(getActivity(), internalReceiver);
        }
    }


    class InternalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveBroadcast(intent);
        }
    }
}
