package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;

import java.io.IOException;

/**
 * Stand-in for the IM SDK's entry point (com.yuntongxun.ecsdk.ECDevice): a small working
 * replacement that logs an account in to the IM relay of the stand-in server, hands incoming
 * messages and group notices to the OnChatReceiveListener, and gives the managers that send. One
 * login at a time; logout and unInitial end it, and nothing of it reaches the app afterwards.
 */
public class ECDevice {

    /**
     * CONNECT_FAILED: the relay refused the login (it does not know the account). KICKED_OFF: the
     * relay dropped the login afterwards. Both end the login; while the relay can't be reached the
     * state stays CONNECTING and the SDK tries again.
     */
    public enum ECConnectState {CONNECTING, CONNECT_SUCCESS, CONNECT_FAILED, KICKED_OFF}

    public interface OnECDeviceConnectListener {
        void onConnectState(ECConnectState state, ECError error);
    }

    private static RelaySession session;
    private static volatile OnChatReceiveListener chatReceiveListener;
    private static volatile OnECDeviceConnectListener connectListener;

    /**
     * AUTO keeps a login of the same account that is still open; otherwise the current login
     * ends and a new one starts.
     */
    public static synchronized void login(ECInitParams params) {
        if (params.getMode() == ECInitParams.LoginMode.AUTO && session != null && !session.isEnded()
                && TextUtils.equals(session.account, params.getUserid())) {
            return;
        }
        logout();
        session = new RelaySession(params.getUserid());
        session.start();
    }

    public static synchronized void logout() {
        if (session != null) {
            session.stop();
            session = null;
        }
    }

    /**
     * Logs out and forgets the listeners.
     */
    public static void unInitial() {
        logout();
        chatReceiveListener = null;
        connectListener = null;
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        chatReceiveListener = listener;
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        connectListener = listener;
    }

    /**
     * Null unless an account is logged in.
     */
    public static synchronized ECChatManager getECChatManager() {
        return session != null ? session.chatManager : null;
    }

    /**
     * Null unless an account is logged in.
     */
    public static synchronized ECGroupManager getECGroupManager() {
        return session != null ? session.groupManager : null;
    }

    /**
     * Sets the profile of the logged-in account; the listener hears the result on the main thread.
     */
    public static void setPersonInfo(final PersonInfo info, final ECChatManager.OnSetPersonInfoListener listener) {
        final RelaySession current;
        synchronized (ECDevice.class) {
            current = session;
        }
        if (current == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSetPersonInfoComplete(new ECError(ECError.FAILED, "not logged in"), 0);
                }
            });
            return;
        }
        current.execute(new Runnable() {
            @Override
            public void run() {
                ECError error = new ECError(ECError.SUCCESS, null);
                int version = 0;
                try {
                    version = current.personInfo(info);
                } catch (IOException | JSONException e) {
                    error = new ECError(ECError.FAILED, e.toString());
                }
                final ECError result = error;
                final int resultVersion = version;
                current.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSetPersonInfoComplete(result, resultVersion);
                    }
                });
            }
        });
    }

    static synchronized boolean isCurrent(RelaySession relaySession) {
        return relaySession == session;
    }

    /** Whether the account is the one logged in now, by this login or a later one. */
    static synchronized boolean isLoggedIn(String account) {
        return session != null && TextUtils.equals(session.account, account);
    }

    static OnChatReceiveListener getOnChatReceiveListener() {
        return chatReceiveListener;
    }

    static void reportConnectState(ECConnectState state, ECError error) {
        OnECDeviceConnectListener listener = connectListener;
        if (listener != null) {
            listener.onConnectState(state, error);
        }
    }
}
