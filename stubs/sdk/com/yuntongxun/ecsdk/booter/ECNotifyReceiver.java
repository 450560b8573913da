package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * Stand-in for the IM SDK's notice receiver base (com.yuntongxun.ecsdk.booter.ECNotifyReceiver),
 * for an app whose process is not running. This stand-in runs in the app's process and hands
 * everything to the OnChatReceiveListener, so it broadcasts nothing to the receiver; a broadcast
 * that reaches it only sets the context that getContext returns.
 */
public abstract class ECNotifyReceiver extends BroadcastReceiver {

    private Context context;

    public Context getContext() {
        return context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
    }

    public abstract void onReceivedMessage(Context context, ECMessage msg);

    public abstract void onCallArrived(Context context, Intent intent);

    public abstract void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage notice);

    public abstract void onNotificationClicked(Context context, int notifyType, String sender);

    public abstract void onReceiveMessageNotify(Context context, ECMessageNotify notify);

    public void onSoftVersion(Context context, String version, String softDesc, boolean force) {
    }
}
