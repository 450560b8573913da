package com.valdevio.im.ronglian.EC51;

import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.model.LoginAccount;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.IntentUtils;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECInitParams;

/**
 * Logs the current account in to the IM SDK, hands what it receives to
 * IMChattingHelper, and tells the app when the SDK drops the login (kicked off) or refuses it
 * (invalid proxy), which logs the app out.
 */
public class SDKCoreHelper implements ECDevice.OnECDeviceConnectListener {

    private static SDKCoreHelper sInstance;
    private Context mContext;
    private IMChattingHelper mChattingHelper;

    /**
     * Logs in the current account, ending any login that is open.
     */
    public static void init(Context context) {
        init(context, ECInitParams.LoginMode.FORCE_LOGIN);
    }

    /**
     * AUTO keeps a login of the current account that is still open; FORCE_LOGIN always logs in anew.
     */
    public static void init(Context context, ECInitParams.LoginMode mode) {
        LoginAccount account = AppManager.getCurrentAccount();
        if (account == null) {
            return;
        }
        if (sInstance == null) {
            sInstance = new SDKCoreHelper();
        }
        sInstance.mContext = context.getApplicationContext();
        sInstance.mChattingHelper = IMChattingHelper.getInstance();
        ECDevice.setOnChatReceiveListener(sInstance.mChattingHelper);
        ECDevice.setOnDeviceConnectListener(sInstance);
        ECInitParams params = new ECInitParams();
        params.setUserid(account.getVoip());
        params.setMode(mode);
        ECDevice.login(params);
    }

    /**
     * Connects the current account unless it is connected already.
     */
    public static void checkLogin(Context context) {
        init(context, ECInitParams.LoginMode.AUTO);
    }

    /**
     * True once init has run in this process, until release.
     */
    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static ECChatManager getECChatManager() {
        return ECDevice.getECChatManager();
    }

    public static ECGroupManager getECGroupManager() {
        return ECDevice.getECGroupManager();
    }

    public static void logout() {
        ECDevice.logout();
    }

    /**
     * Ends the login and drops the chat helper, so the next login starts with a fresh one.
     */
    public static void release() {
        ECDevice.unInitial();
        if (sInstance != null && sInstance.mChattingHelper != null) {
            sInstance.mChattingHelper.destory();
        }
        sInstance = null;
    }

    @Override
    public void onConnectState(ECDevice.ECConnectState state, ECError error) {
        if (state == ECDevice.ECConnectState.KICKED_OFF) {
            BroadcastHelper.sendBroadcast(mContext, new Intent(IntentUtils.INTENT_KICKEDOFF));
        } else if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
            BroadcastHelper.sendBroadcast(mContext, new Intent(IntentUtils.INTENT_INVALIDPROXY));
        }
    }
}
