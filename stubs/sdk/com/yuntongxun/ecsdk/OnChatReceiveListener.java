package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

/**
 * Stand-in for the IM SDK's receive callback (com.yuntongxun.ecsdk.OnChatReceiveListener). Every
 * method is called on the main thread. At login the offline messages come as onOfflineMessageCount,
 * onGetOfflineMessage (how many to take, -1 for all), onReceiveOfflineMessage and
 * onReceiveOfflineMessageCompletion; later messages come one by one to OnReceivedMessage.
 */
public interface OnChatReceiveListener {

    void OnReceivedMessage(ECMessage message);

    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

    void onOfflineMessageCount(int count);

    int onGetOfflineMessage();

    void onReceiveMessageNotify(ECMessageNotify notify);

    void onReceiveOfflineMessage(List<ECMessage> messages);

    void onReceiveOfflineMessageCompletion();

    void onServicePersonVersion(int version);

    void onReceiveDeskMessage(ECMessage message);

    void onSoftVersion(String version, int mode);
}
