/*
 * Singleton that sends chat messages through the ECSDK chat manager and receives its message,
 * offline and group-notice callbacks. On the outgoing path, the send…Message builders wrap a
 * business object or link into an IMChatMessage with serialized user data, and sendMessage turns
 * it into an ECMessage. sendMessage registers it in waitList and sendingList, sends it and stores
 * the row. The send-completion listener and the checkSendMessageThread timeout loop both write the
 * final send state to storage by message id and report it through OnMessageReportCallback.
 * Incoming and offline messages are handed to MessageWorkUtil, while group notices update group
 * data, post group system messages and broadcast member changes for the open chat.
 */
package com.valdevio.im.ronglian.EC51;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.valdevio.im.AppManager;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.IChatObject;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.Information;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.LogUtil;
import com.valdevio.im.util.MessageEntity.ChatMessageUserData;
import com.valdevio.im.util.MessageWorkUtil;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.im.group.ECInviterMsg;
import com.yuntongxun.ecsdk.im.group.ECJoinGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECQuitGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECRemoveMemberMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyInviteGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyJoinGroupMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * IM聊天业务逻辑辅助类
 */
public class IMChattingHelper implements OnChatReceiveListener {
    /**
     * 同步会话命令action
     */
    public static final String INTENT_ACTION_SYNC_MESSAGE = "com.yuntongxun.ecdemo_sync_message";
    /**
     * 私有群组后缀
     */
    public static final String GROUP_PRIVATE_TAG = "@priategroup.com";
    /**
     * Built lazily by getInstance and cleared by destory, so the next getInstance after destory
     * builds a fresh helper.
     */
    private static IMChattingHelper sInstance;
    /**
     * Static session id of the chat currently on screen; sendGroupMemberChangeBroadcast only
     * broadcasts for a group that matches it.
     */
    private static String chatingTarget;
    private final static String TAG = "com.valdevio.im.ronglian.EC51.IMChattingHelper";
    private ECChatManager mChatManager;//容联发送消息助手类
    private ChatManagerListener mListener;//消息发送监听
    /**
     * Stays null between offline syncs: created on the first offline batch and reset to null once
     * the whole sync has been handed on.
     */
    private List<ECMessage> historyList;//用于存放离线消息
    private ImChatMessageManager chatMessageManager;//消息存储管理
    private FileUtils fileUtils;//文件管理
    /**
     * Send time of the most recently queued message; the check thread ends itself once nothing is
     * in flight and this is older than threadWaitTime.
     */
    private long lastWorkTime = 0;
    private static final long threadSleepTime = 3000;//检查间隔：3秒
    private static final long threadWaitTime = 120000;//空闲超时：2分钟
    /**
     * A message still at the head of sendingList this many milliseconds (60 s) after its send time
     * is marked failed by the check thread.
     */
    private static final long MESSAGE_OVERTIME = 60000;
    /**
     * Started by addSending when null and set back to null by stopCheckOverTimeTheard, so at most
     * one checker is referenced at a time.
     */
    private checkSendMessageThread checkThread;
    /**
     * Appended at the tail on each send, so the head is the oldest in-flight message; the check
     * thread only ever examines the head.
     */
    private LinkedList<ECMessage> sendingList;//正在发送的消息队列
    /**
     * Maps the ECMessage being sent to its IMChatMessage so the completion listener and timeout
     * can update the in-memory object; entries are removed once saved or updated.
     */
    private HashMap<ECMessage, IMChatMessage> waitList;//待处理消息缓存表
    private LinkedList<ECMessage> workList;//待处理消息队列
    private Handler mainHandler;
    private int mHistoryMsgCount = 0;
    private OnMessageReportCallback mOnMessageReportCallback;
    /**
     * Last value the SDK passed to onServicePersonVersion; 0 until that callback fires.
     */
    public int mServicePersonVersion = 0;

    /**
     * The chat manager captured here is refreshed on every send by checkChatManager, while the
     * listener instance is reused for every send.
     */
    private IMChattingHelper() {
        mChatManager = SDKCoreHelper.getECChatManager();
        mListener = new ChatManagerListener();
        chatMessageManager = ImChatMessageManager.getInstance();
        fileUtils = FileUtils.getInstance();

        sendingList = new LinkedList<ECMessage>();
        waitList = new HashMap<ECMessage, IMChatMessage>();
        workList = new LinkedList<ECMessage>();
        // Main-thread handler used to deliver timeout reports and delayed group broadcasts on the
        // UI thread.
        mainHandler = AppManager.getImApplication().handler;
    }

    /**
     * The same target is pushed to MessageWorkUtil so both classes agree on which chat is open;
     * pass null when no chat is shown.
     */
    public static void setChatingTarget(String chatingTarget1) {
        chatingTarget = chatingTarget1;
        MessageWorkUtil.getInstance().setChatingTarget(chatingTarget1);
    }

    /**
     * 单例
     *
     * @return IMChattingHelper实例
     */
    public static IMChattingHelper getInstance() {
        // Not synchronized, so the singleton is expected to be created from one thread.
        if (sInstance == null) {
            sInstance = new IMChattingHelper();
        }
        return sInstance;
    }

    /**
     * 获取下次需要检查的正在发送的消息
     *
     * @return
     */
    private ECMessage getSending() {
        // peekFirst leaves the message in place and returns null when the queue is empty, which
        // the check thread treats as idle.
        synchronized (sendingList) {
            // 查看队列头部
            return sendingList.peekFirst();
        }
    }

    private void removeSending(ECMessage ecMessage) {
        synchronized (sendingList) {
            sendingList.remove(ecMessage);
        }
    }

    /**
     * 添加一条消息到正在发送的消息队列
     *
     * @param ecMessage 消息
     */
    private void addSending(ECMessage ecMessage) {
        // Recording lastWorkTime and starting the checker inside the same lock used by
        // stopCheckOverTimeTheard means a send either lands before the stop check (list non-empty,
        // thread kept) or after it (checkThread null, a new thread starts).
        synchronized (sendingList) {
            sendingList.add(ecMessage);
            lastWorkTime = ecMessage.getMsgTime();
            if (checkThread == null) {
                checkThread = new checkSendMessageThread();
                checkThread.start();
            }
        }
    }

    /**
     * Only stops the checker when no message is in flight; called from the checker itself after
     * its idle timeout.
     */
    private void stopCheckOverTimeTheard() {
        synchronized (sendingList) {
            if (checkThread != null && sendingList.isEmpty()) {
                checkThread.cancel();
                checkThread = null;
            }
        }

    }

    /**
     * Returns null once the entry was removed by saveMessage, updateMessage or a failed send.
     */
    private IMChatMessage getWait(ECMessage ecMessage) {
        synchronized (waitList) {
            return waitList.get(ecMessage);
        }
    }

    private void removeWait(ECMessage ecMessage) {
        synchronized (waitList) {
            waitList.remove(ecMessage);
        }
    }

    /**
     * 添加一条消息到待处理消息缓存表
     *
     * @param imChatMessage 消息
     */
    private void addWait(ECMessage ecMessage, IMChatMessage imChatMessage) {
        synchronized (waitList) {
            waitList.put(ecMessage, imChatMessage);
        }
    }

    /**
     * 获取下次需要处理的消息
     *
     * @return
     */
    private ECMessage getWork() {
        // poll removes the head and returns null on an empty queue.
        synchronized (workList) {
            // 抛出队列头部
            return workList.poll();
        }
    }

    /**
     * 添加一条消息到待处理消息队列
     *
     * @param ecMessage 消息
     */
    private void addWork(ECMessage ecMessage) {
        // Guarded by the list's own monitor so producers and the consumer can run on different
        // threads.
        synchronized (workList) {
            try {
                workList.add(ecMessage);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Used by the timeout thread, which is not the UI thread; the callback is re-checked inside
     * the Runnable because it may be cleared between posting and running.
     */
    private void messageReportOnMain(final int error, final String msgId, final int status) {
        if (mOnMessageReportCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                   if ( mOnMessageReportCallback != null ){
                       mOnMessageReportCallback.onMessageReport(error, msgId, status);
                   }
                }
            });

        }
    }

    /**
     * 重新获取ChatManager
     */
    private void checkChatManager() {
        // Fetched again on each send so the manager SDKCoreHelper currently holds is used, not the
        // one captured when the singleton was built; it may be null.
        mChatManager = SDKCoreHelper.getECChatManager();
    }

    /**
     * 发送一条ec消息
     *
     * @param ecMessage ec消息
     * @return 发送状态：0-已提交发送；2-失败
     */
    public int sendECMessage(ECMessage ecMessage) {
        // A non-null manager yields SENDING here; the final state arrives later through mListener
        // or the timeout thread.
        int state = IMChatMessage.STATE_IM_SENDING;
        checkChatManager();
        if (mChatManager != null) {
            // Resetting the send time here also restarts the 60 s timeout clock that the check
            // thread measures from getMsgTime.
            ecMessage.setMsgTime(System.currentTimeMillis());
            mChatManager.sendMessage(ecMessage, mListener);
        } else {
            ecMessage.setMsgStatus(ECMessage.MessageStatus.FAILED);
            state = IMChatMessage.STATE_IM_SEND_FAILED;
        }
        return state;
    }

    /**
     * The same callback is registered with MessageWorkUtil; passing null clears it in both places.
     */
    public void setOnMessageReportCallback(OnMessageReportCallback mOnMessageReportCallback) {
        this.mOnMessageReportCallback = mOnMessageReportCallback;
        MessageWorkUtil.getInstance().setOnMessageReportCallback(mOnMessageReportCallback);
    }

    /**
     * Uses the current account as sender; returns whatever the full overload returns.
     */
    public boolean sendProductMessage(IChatObject targetObject, VCardProduct vCardProduct) {
        return sendProductMessage(AppManager.getCurrentAccount(), targetObject, vCardProduct);
    }

    /**
     * Uses the current account as sender, like the product overload above.
     */
    public boolean sendOrgActivityMessage(IChatObject targetObject, OrgActivity orgActivity) {
        return sendOrgActivityMessage(AppManager.getCurrentAccount(), targetObject, orgActivity);
    }

    /**
     * Returns false when any argument is null or when building or sending throws; true only means
     * the message was handed to sendMessage, not that it was delivered. The product's key id, name
     * and icon travel as user data tagged "product", and its name is the visible content.
     */
    public boolean sendProductMessage(ImAccount sendUser, IChatObject targetObject, VCardProduct vCardProduct) {
        boolean state = true;
        if (sendUser != null && targetObject != null && vCardProduct != null) {
            try {
                IMChatMessage message = new IMChatMessage(IMChatMessage.TYPE_MSG_PRODUCT, 0, targetObject.getVoip());
                message.setSender(sendUser.getVoip());
                ChatMessageUserData userData = new ChatMessageUserData();
                userData.setType("product");
                userData.setUserId(vCardProduct.getKeyId());
                userData.setUserName(vCardProduct.getName());
                userData.setIcon(vCardProduct.getIcon());
                message.setUserData(userData.toUserDataString());
                message.setMessageContent(vCardProduct.getName());
                // The group flag follows the target's chat type, so one builder serves both
                // one-to-one and group chats.
                message.setGroupMessage(targetObject.getChatType() == IChatObject.CHATTYPE_GROUP);
                message.setSender(sendUser.getVoip());
                message.setIsRead(IMChatMessage.STATE_UNREAD);
                // MessageWorkUtil fills the message content from the user data before sendMessage
                // converts it to an ECMessage.
                MessageWorkUtil.getInstance().setMessageContent(message, userData);
                sendMessage(message);
            } catch (Exception e) {
                state = false;
            }
        } else {
            state = false;
        }
        return state;
    }

    /**
     * Same contract as sendProductMessage: false on any null argument or exception. The activity's
     * key id, name and icon are sent as user data tagged "activity".
     */
    public boolean sendOrgActivityMessage(ImAccount sendUser, IChatObject targetObject, OrgActivity orgActivity) {
        boolean state = true;
        if (sendUser != null && targetObject != null && orgActivity != null) {
            try {
                IMChatMessage message = new IMChatMessage(IMChatMessage.TYPE_MSG_ACTIVITY, 0, targetObject.getVoip());
                message.setSender(sendUser.getVoip());
                ChatMessageUserData userData = new ChatMessageUserData();
                userData.setType("activity");
                userData.setUserId(orgActivity.getKeyId());
                userData.setUserName(orgActivity.getName());
                userData.setIcon(orgActivity.getIcon());
                message.setUserData(userData.toUserDataString());
                message.setMessageContent(orgActivity.getName());
                message.setGroupMessage(targetObject.getChatType() == IChatObject.CHATTYPE_GROUP);
                message.setSender(sendUser.getVoip());
                message.setIsRead(IMChatMessage.STATE_UNREAD);
                MessageWorkUtil.getInstance().setMessageContent(message, userData);
                sendMessage(message);
            } catch (Exception e) {
                state = false;
            }
        } else {
            state = false;
        }
        return state;
    }

    /**
     * Same contract as sendProductMessage. The card carries the account's key id, name and
     * 150-size head image, while the visible content is its display name rather than its name.
     */
    public boolean sendUserCardMessage(ImAccount sendUser, IChatObject targetObject, ImAccount userCard) {
        boolean state = true;
        if (sendUser != null && targetObject != null && userCard != null) {
            try {
                IMChatMessage message = new IMChatMessage(IMChatMessage.TYPE_MSG_CARD, 0, targetObject.getVoip());
                message.setSender(sendUser.getVoip());
                ChatMessageUserData userData = new ChatMessageUserData();
                userData.setType("card");
                userData.setUserId(userCard.getKeyId());
                userData.setUserName(userCard.getName());
                userData.setIcon(userCard.getHead150());
                message.setUserData(userData.toUserDataString());
                message.setMessageContent(userCard.getShowName());
                message.setGroupMessage(targetObject.getChatType() == IChatObject.CHATTYPE_GROUP);
                message.setSender(sendUser.getVoip());
                message.setIsRead(IMChatMessage.STATE_UNREAD);
                MessageWorkUtil.getInstance().setMessageContent(message, userData);
                sendMessage(message);
            } catch (Exception e) {
                state = false;
            }
        } else {
            state = false;
        }
        return state;
    }

    /**
     * Same contract as sendProductMessage, carrying the organization's key id, name and 150-size
     * head image under the "orgcard" tag.
     */
    public boolean sendOrgCardMessage(ImAccount sendUser, IChatObject targetObject, ImOrganization organizationCard) {
        boolean state = true;
        if (sendUser != null && targetObject != null && organizationCard != null) {
            try {
                IMChatMessage message = new IMChatMessage(IMChatMessage.TYPE_MSG_ORGCARD, 0, targetObject.getVoip());
                message.setSender(sendUser.getVoip());
                ChatMessageUserData userData = new ChatMessageUserData();
                userData.setType("orgcard");
                userData.setUserId(organizationCard.getKeyId());
                userData.setUserName(organizationCard.getName());
                userData.setIcon(organizationCard.getHead150());
                message.setUserData(userData.toUserDataString());
                message.setMessageContent(organizationCard.getName());
                message.setGroupMessage(targetObject.getChatType() == IChatObject.CHATTYPE_GROUP);
                message.setSender(sendUser.getVoip());
                message.setIsRead(IMChatMessage.STATE_UNREAD);
                MessageWorkUtil.getInstance().setMessageContent(message, userData);
                sendMessage(message);
            } catch (Exception e) {
                state = false;
            }
        } else {
            state = false;
        }
        return state;
    }

    /**
     * Same contract as sendProductMessage; the app message's title serves as both user-data name
     * and visible content, and its cover serves as the icon.
     */
    public boolean sendAppMsgMessage(ImAccount sendUser, IChatObject targetObject, AppMsg appMsg) {
        boolean state = true;
        if (sendUser != null && targetObject != null && appMsg != null) {
            try {
                IMChatMessage message = new IMChatMessage(IMChatMessage.TYPE_MSG_APPMSG, 0, targetObject.getVoip());
                message.setSender(sendUser.getVoip());
                ChatMessageUserData userData = new ChatMessageUserData();
                userData.setType("appmsg");
                userData.setUserId(appMsg.getKeyId());
                userData.setUserName(appMsg.getTitle());
                userData.setIcon(appMsg.getCover());
                message.setUserData(userData.toUserDataString());
                message.setMessageContent(appMsg.getTitle());
                message.setGroupMessage(targetObject.getChatType() == IChatObject.CHATTYPE_GROUP);
                message.setSender(sendUser.getVoip());
                message.setIsRead(IMChatMessage.STATE_UNREAD);
                MessageWorkUtil.getInstance().setMessageContent(message, userData);
                sendMessage(message);
            } catch (Exception e) {
                state = false;
            }
        } else {
            state = false;
        }
        return state;
    }

    /**
     * Same contract as sendProductMessage, with the information item's title and cover sent as
     * name and icon.
     */
    public boolean sendInformationMessage(ImAccount sendUser, IChatObject targetObject, Information information) {
        boolean state = true;
        if (sendUser != null && targetObject != null && information != null) {
            try {
                IMChatMessage message = new IMChatMessage(IMChatMessage.TYPE_MSG_INFORMATION, 0, targetObject.getVoip());
                message.setSender(sendUser.getVoip());
                ChatMessageUserData userData = new ChatMessageUserData();
                userData.setType("informationg");
                userData.setUserId(information.getKeyId());
                userData.setUserName(information.getTitle());
                userData.setIcon(information.getCover());
                message.setUserData(userData.toUserDataString());
                message.setMessageContent(information.getTitle());
                message.setGroupMessage(targetObject.getChatType() == IChatObject.CHATTYPE_GROUP);
                message.setSender(sendUser.getVoip());
                message.setIsRead(IMChatMessage.STATE_UNREAD);
                MessageWorkUtil.getInstance().setMessageContent(message, userData);
                sendMessage(message);
            } catch (Exception e) {
                state = false;
            }
        } else {
            state = false;
        }
        return state;
    }

    /**
     * Only sender and target are checked, so url, title and icon may be null. The url is stored
     * both as the user-data tag and as the visible content.
     */
    public boolean sendLinkMessage(ImAccount sendUser, IChatObject targetObject, String url, String title, String icon) {
        boolean state = true;
        if (sendUser != null && targetObject != null) {
            try {
                IMChatMessage message = new IMChatMessage(11, 0, targetObject.getVoip());
                message.setSender(sendUser.getVoip());
                ChatMessageUserData userData = new ChatMessageUserData();
                userData.setType("web");
                userData.setUserName(title);
                userData.setIcon(icon);
                userData.setTag(url);
                message.setUserData(userData.toUserDataString());
                message.setMessageContent(url);
                message.setGroupMessage(targetObject.getChatType() == IChatObject.CHATTYPE_GROUP);
                message.setSender(sendUser.getVoip());
                message.setIsRead(IMChatMessage.STATE_UNREAD);
                MessageWorkUtil.getInstance().setMessageContent(message, userData);
                sendMessage(message);
            } catch (Exception e) {
                state = false;
            }
        } else {
            state = false;
        }
        return state;
    }

    /**
     * 发送IMCHatMessage
     *
     * @param imChatMessage imchatmessage
     */
    public void sendMessage(IMChatMessage imChatMessage) {
        // A null message is ignored without any report.
        if (imChatMessage != null) {
            ECMessageBody ecMessageBody = null;
            ECMessage ecMessage;
            // Message types 2, 3 and 4 carry a file body and the default case sends the content as
            // text. Voice is created with a duration of 0; a file or image uses the message content
            // as its file name, and a received file is sent on by its remote URL.
            ECMessage.Type ecMessageType = ECMessage.Type.TXT;
            switch (imChatMessage.getMessageType()) {
                case IMChatMessage.TYPE_MSG_FILE: {
                    ecMessageType = ECMessage.Type.FILE;
                    ECFileMessageBody fileMessageBody = new ECFileMessageBody();
                    fileMessageBody.setFileName(imChatMessage.getMessageContent());
                    fileMessageBody.setFileExt(imChatMessage.getFileExt());
                    fileMessageBody.setLocalUrl(imChatMessage.getFilePath());
                    fileMessageBody.setRemoteUrl(imChatMessage.getFileUrl());
                    ecMessageBody = fileMessageBody;
                    break;
                }
                case IMChatMessage.TYPE_MSG_VOICE: {
                    ecMessageType = ECMessage.Type.VOICE;
                    ecMessageBody = new ECVoiceMessageBody(new File(imChatMessage.getFilePath()), 0);
                    break;
                }
                case IMChatMessage.TYPE_MSG_IMAGE: {
                    ecMessageType = ECMessage.Type.IMAGE;
                    ECFileMessageBody fileMessageBody = new ECFileMessageBody();
                    fileMessageBody.setFileName(imChatMessage.getMessageContent());
                    fileMessageBody.setFileExt(imChatMessage.getFileExt());
                    fileMessageBody.setLocalUrl(imChatMessage.getFilePath());
                    ecMessageBody = fileMessageBody;
                    break;
                }
                default:
                    ecMessageType = ECMessage.Type.TXT;
                    ecMessageBody = new ECTextMessageBody(imChatMessage.getMessageContent());
                    break;
            }
            // Sender, session and direction are copied onto the SDK message; the session id is
            // used both as recipient and as session.
            ecMessage = ECMessage.createECMessage(ecMessageType);
            ecMessage.setForm(imChatMessage.getSender());
            ecMessage.setMsgTime(System.currentTimeMillis());
            ecMessage.setTo(imChatMessage.getSessionId());
            ecMessage.setSessionId(imChatMessage.getSessionId());
            ecMessage.setDirection(ECMessage.Direction.SEND);
            ecMessage.setBody(ecMessageBody);
            ecMessage.setUserData(imChatMessage.getUserData());
            // Registered before sending; the lock below holds a completion callback until the
            // row is saved, so its final state is written after the initial one.
            addWait(ecMessage, imChatMessage);
            try {
                synchronized (waitList) {
                    addSending(ecMessage);
                    int state = sendECMessage(ecMessage);
                    // The stored row is keyed by the SDK message id, the same id that
                    // updateMessage and the timeout thread later use to update its state.
                    imChatMessage.setMessageId(ecMessage.getMsgId());
                    imChatMessage.setImState(state);
                    // Storage happens inside the lock, after the state from sendECMessage is set,
                    // so a failed submit is saved as failed straight away.
                    imChatMessage = MessageWorkUtil.setContentString(imChatMessage);
                    saveMessage(ecMessage, imChatMessage);
                }
                // The session list is refreshed outside the lock so a slow update does not hold
                // back completion callbacks.
                ImSessionManager.getInstance().asyncUpdateSession(imChatMessage,false, false);
            } catch (Exception e) {
                // On an exception the failed state is set only on the in-memory object; whether
                // the row was already saved depends on which step threw.
                MobclickAgent.reportError(AppManager.getContext(), "send message error");
                imChatMessage.setImState(IMChatMessage.STATE_IM_SEND_FAILED);
                removeWait(ecMessage);
            }
        }
    }

    /**
     * Clears the singleton so the next getInstance builds a new helper, and tears down
     * MessageWorkUtil's state as well.
     */
    public void destory() {
        mListener = null;
        mChatManager = null;
        chatingTarget = null;
        sInstance = null;
        MessageWorkUtil.getInstance().destory();
    }

    /**
     * The old row is deleted first because sendMessage saves a new row under the id of the new SDK
     * message.
     */
    public void resnedMessage(IMChatMessage imChatMessage) {
        ImChatMessageManager.getInstance().delete(imChatMessage.getMessageId());
        sendMessage(imChatMessage);
    }

    /**
     * 保存消息
     *
     * @param ecMessage     ec消息
     * @param imChatMessage 待发送IMChatMessage
     */
    private void saveMessage(ECMessage ecMessage, IMChatMessage imChatMessage) {
        // Once the row exists, later status changes go through storage by message id, so the
        // waiting entry is no longer needed.
        ImChatMessageManager.getInstance().save(imChatMessage);
        removeWait(ecMessage);
    }

    /**
     * The stored row is updated by message id even when no waiting entry is left, so a completion
     * that arrives after saveMessage still reaches storage.
     */
    private void updateMessage(ECMessage ecMessage, int state) {
        IMChatMessage imChatMessage = getWait(ecMessage);
        if (imChatMessage != null) {
            imChatMessage.setImState(state);
        }
        ImChatMessageManager.getInstance().updateIMMessageSendStatusByMessageId(ecMessage.getMsgId(), state);
        removeWait(ecMessage);
    }

    /**
     * 解析服务器错误
     *
     * @param error
     * @return
     */
    private int getErrorStr(ECError error) {
        // Only the listed SDK error codes map to message strings; a null error or any other code
        // gives -1, which receivers get as the error value.
        int errorStrId = -1;
        if (error != null) {
            if (560073 == error.errorCode || 580010 == error.errorCode) {
                errorStrId = R.string.sendmsg_error_15032;
            } else if (560072 == error.errorCode) {
                errorStrId = R.string.sendmsg_error_16072;
            } else if (170001 == error.errorCode) {
                errorStrId = R.string.sendmsg_error_170001;
            }
        }
        return errorStrId;
    }

    /**
     * ecsdk内部的状态码转换成ui层的消息状态
     *
     * @param status ec消息状态
     * @return ui层消息状态
     * 0-正在发送，1-发送完成，2-发送失败
     */
    public int ecmsgStatusToSendStatus(ECMessage.MessageStatus status) {
        // Starts as success, so a null status or any status other than FAILED or SENDING is
        // reported as sent successfully.
        int state = IMChatMessage.STATE_IM_SEND_SUCCESS;
        if (status == ECMessage.MessageStatus.FAILED) {
            state = IMChatMessage.STATE_IM_SEND_FAILED;
        } else if (status == ECMessage.MessageStatus.SENDING) {
            state = IMChatMessage.STATE_IM_SENDING;
        } else if (status == ECMessage.MessageStatus.SUCCESS) {
            state = IMChatMessage.STATE_IM_SEND_SUCCESS;
        }
        return state;
    }

    @Override
    public void OnReceivedMessage(ECMessage ecMessage) {
        // Incoming messages are only logged and queued on MessageWorkUtil; a null message is
        // dropped.
        if (ecMessage != null) {
            LogUtil.d(TAG, "[OnReceivedMessage]" + ecMessage.getMsgId());
            MessageWorkUtil.getInstance().addWork(ecMessage);
        }
    }

    @Override
    public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage ecGroupNoticeMessage) {
        if (ecGroupNoticeMessage != null) {
            LogUtil.d(TAG, "onPushGroupNoticeMessage:"
                    + ecGroupNoticeMessage.getType().name()
                    + " groupId:" + ecGroupNoticeMessage.getGroupId());
            // Each case casts the notice to its own subtype and passes MessageWorkUtil a different
            // integer code for the system message it posts.
            switch (ecGroupNoticeMessage.getType()) {
                case REMOVE_MEMBER:
                    ECRemoveMemberMsg removeMemberMsg = (ECRemoveMemberMsg) ecGroupNoticeMessage;
                    if (removeMemberMsg != null) {
                        LogUtil.d(TAG, "onPushGroupNoticeMessage:"
                                + ecGroupNoticeMessage.getType().name()
                                + " name:" + removeMemberMsg.getNickName()
                        );
                        //被移出群组的是自己
                        if (AppManager.getCurrentAccountId().equals(removeMemberMsg.getMember())) {
                            // When the current account is the one removed, the group is dismissed
                            // locally with argument 1 and no system message is posted; the DISMISS
                            // case below passes 0.
                            ImGroupManager.getInstance().dismissMessageObservable(ecGroupNoticeMessage.getGroupId(), 1).subscribe();
                        } else {
                            MessageWorkUtil.getInstance().postGroupSystemMessage(removeMemberMsg.getMsgId(), removeMemberMsg.getGroupId(),
                                    removeMemberMsg.getMember(), removeMemberMsg.getNickName(), 3, removeMemberMsg.getDateCreated());
                        }
                    }
                    sendGroupMemberChangeBroadcast(ecGroupNoticeMessage.getGroupId());
                    break;
                case DISMISS:
                    ImGroupManager.getInstance().dismissMessageObservable(ecGroupNoticeMessage.getGroupId(), 0).subscribe();
                    break;
                case INVITE:
                    ECInviterMsg ecInviterMsg = (ECInviterMsg) ecGroupNoticeMessage;
                    // When the current account is the invitee, the group list is refreshed; the
                    // system message is posted either way.
                    if (AppManager.getCurrentAccountId().equals(ecInviterMsg.getMember())) {
                        ImGroupManager.getInstance().updateGroupList();
                    }
                    MessageWorkUtil.getInstance().postGroupSystemMessage(ecInviterMsg.getMsgId(), ecInviterMsg.getGroupId(),
                            ecInviterMsg.getMember(), ecInviterMsg.getNickName(), 4, ecInviterMsg.getDateCreated());
                    sendGroupMemberChangeBroadcast(ecGroupNoticeMessage.getGroupId());
                    break;
                case JOIN:
                    ECJoinGroupMsg ecJoinGroupMsg = (ECJoinGroupMsg) ecGroupNoticeMessage;
                    MessageWorkUtil.getInstance().postGroupSystemMessage(ecJoinGroupMsg.getMsgId(), ecJoinGroupMsg.getGroupId(),
                            ecJoinGroupMsg.getMember(), ecJoinGroupMsg.getNickName(), 1, ecJoinGroupMsg.getDateCreated());
                    sendGroupMemberChangeBroadcast(ecGroupNoticeMessage.getGroupId());
                    break;
                case QUIT:
                    ECQuitGroupMsg ecQuitGroupMsg = (ECQuitGroupMsg) ecGroupNoticeMessage;
                    // When the current account quits, only the local group data is cleared, with
                    // no system message and no broadcast.
                    if (AppManager.getCurrentAccountId().equals(ecQuitGroupMsg.getMember())) {
                        ImGroupManager.getInstance().clearGrouData(ecQuitGroupMsg.getGroupId());
                    } else {
                        MessageWorkUtil.getInstance().postGroupSystemMessage(ecQuitGroupMsg.getMsgId(), ecQuitGroupMsg.getGroupId(),
                                ecQuitGroupMsg.getMember(), ecQuitGroupMsg.getNickName(), 2, ecQuitGroupMsg.getDateCreated());
                        sendGroupMemberChangeBroadcast(ecGroupNoticeMessage.getGroupId());
                    }
                    break;
                case REPLY_INVITE:
                    ECReplyInviteGroupMsg ecReplyInviteGroupMsg = (ECReplyInviteGroupMsg) ecGroupNoticeMessage;
                    // As with INVITE, the group list is refreshed when the current account is the
                    // member in the reply.
                    if (AppManager.getCurrentAccountId().equals(ecReplyInviteGroupMsg.getMember())) {
                        ImGroupManager.getInstance().updateGroupList();
                    }
                    MessageWorkUtil.getInstance().postGroupSystemMessage(ecReplyInviteGroupMsg.getMsgId(), ecReplyInviteGroupMsg.getGroupId(),
                            ecReplyInviteGroupMsg.getMember(), ecReplyInviteGroupMsg.getNickName(), 1, ecReplyInviteGroupMsg.getDateCreated());
                    sendGroupMemberChangeBroadcast(ecGroupNoticeMessage.getGroupId());
                    break;
                case REPLY_JOIN:
                    ECReplyJoinGroupMsg ecReplyJoinGroupMsg = (ECReplyJoinGroupMsg) ecGroupNoticeMessage;
                    MessageWorkUtil.getInstance().postGroupSystemMessage(ecReplyJoinGroupMsg.getMsgId(), ecReplyJoinGroupMsg.getGroupId(),
                            ecReplyJoinGroupMsg.getMember(), ecReplyJoinGroupMsg.getNickName(), 1, ecReplyJoinGroupMsg.getDateCreated());
                    sendGroupMemberChangeBroadcast(ecGroupNoticeMessage.getGroupId());
                    break;
                default:
                    break;
            }
        }

    }

    private void sendGroupMemberChangeBroadcast(final String groupId) {
        // Only the group currently on screen gets the broadcast, and an empty id never matches.
        if (!TextUtils.isEmpty(groupId) && groupId.equals(chatingTarget)) {
            // Sent 500 ms later on the main handler, carrying the group id under the "griupId"
            // extra key.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.valdevio.im.INTENT_GROUP_MEMBER_CHANGE");
                    intent.putExtra("griupId", groupId);
                    AppManager.getContext().sendBroadcast(intent, null);
                }
            }, 500);
        }
    }

    @Override
    public void onOfflineMessageCount(int i) {
        // Stores the offline message count the SDK reports.
        mHistoryMsgCount = i;
    }

    @Override
    public int onGetOfflineMessage() {
        return -1;
    }

    @Override
    public void onReceiveMessageNotify(ECMessageNotify ecMessageNotify) {

    }

    @Override
    public void onReceiveOfflineMessage(List<ECMessage> list) {
        // Offline messages can arrive in several batches; they are collected until the completion
        // callback fires.
        LogUtil.d(TAG, "[onReceiveOfflineMessage]" + list.size());
        if (historyList == null){
            historyList = new ArrayList<ECMessage>();
        }
        historyList.addAll(list);
    }

    @Override
    public void onReceiveOfflineMessageCompletion() {
        // The whole offline batch is handed to MessageWorkUtil in one call; an empty or absent
        // batch hands nothing on. Resetting to null makes the next sync start with an empty list.
        if (historyList != null && historyList.size() > 0) {
            MessageWorkUtil.getInstance().addWork(historyList);
        }
        historyList = null;
    }

    @Override
    public void onServicePersonVersion(int i) {
        // Kept in the public field mServicePersonVersion.
        mServicePersonVersion = i;
    }

    @Override
    public void onReceiveDeskMessage(ECMessage ecMessage) {

    }

    @Override
    public void onSoftVersion(String s, int i) {

    }

    /**
     * 消息发送监听回调接口
     */
    private class ChatManagerListener implements ECChatManager.OnSendMessageListener {
        @Override
        public void onSendMessageComplete(ECError error, ECMessage message) {
            // A SENDING status keeps the message in sendingList so the timeout still watches it;
            // any other status ends that tracking.
            if (message != null && message != null) {
                try {
                    int state = ecmsgStatusToSendStatus(message.getMsgStatus());
                    if (state != IMChatMessage.STATE_IM_SENDING) {
                        removeSending(message);
                    }
                    // Stores the state by message id; this also overwrites a failed state that the
                    // timeout already wrote if the SDK completes late.
                    updateMessage(message, state);
                    int errorStr = getErrorStr(error);
                    if (mOnMessageReportCallback != null) {
                        // Called directly on the listener's thread, unlike timeout reports, which
                        // go through the main handler.
                        mOnMessageReportCallback.onMessageReport(errorStr, message.getMsgId(), state);
                    }
                } catch (Exception e) {
                    MobclickAgent.reportError(AppManager.getContext(), "onSendMessageComplete error");
                }
            }
        }

        @Override
        public void onProgress(String msgId, int totalByte, int progressByte) {
            // Progress is only logged and is not forwarded to the callback.
            LogUtil.d(TAG, "[IMChattingHelper - onProgress] msgId：" + msgId + " ,total：" + totalByte + " ,progress:" + progressByte);
        }
    }

    /**
     * Polls the oldest in-flight message every threadSleepTime and fails it once it is older than
     * MESSAGE_OVERTIME. Example: sends at t=0 s and t=10 s; at about t=61 s the first is failed
     * and removed, the loop runs again at once without sleeping, finds the second 51 s old and
     * sleeps 3 s.
     */
    class checkSendMessageThread extends Thread {
        boolean runing = false;

        /**
         * Only clears the flag, so the loop ends after its current iteration or sleep.
         */
        public void cancel() {
            runing = false;
        }

        @Override
        public void run() {
            runing = true;
            while (runing) {
                ECMessage ecMessage = getSending();
                long currentTime = new Date().getTime();
                if (ecMessage != null) {
                    // Age is measured from the send time set in sendECMessage.
                    long subTime = currentTime - ecMessage.getMsgTime();
                    LogUtil.d(TAG, "checkOverTime:" + subTime);
                    if (subTime > MESSAGE_OVERTIME) {
                        LogUtil.d(TAG, "OverTime:" + ecMessage.getMsgId());
                        // Removed from sendingList before reporting, so the next iteration looks
                        // at the following message.
                        removeSending(ecMessage);
                        int state = IMChatMessage.STATE_IM_SEND_FAILED;
                        IMChatMessage imChatMessage = getWait(ecMessage);
                        if (imChatMessage != null) {
                            imChatMessage.setImState(state);
                        }
                        chatMessageManager.updateIMMessageSendStatusByMessageId(ecMessage.getMsgId(), state);
                        // The error value is 0 for a timeout, not a string resource id.
                        messageReportOnMain(0, ecMessage.getMsgId(), state);
                    } else if (subTime > threadSleepTime) {
                        try {
                            Thread.sleep(threadSleepTime);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        try {
                            Thread.sleep(threadSleepTime);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    // With nothing in flight for more than two minutes since the last send, the
                    // thread ends itself. checkThread becomes null, so the next addSending
                    // starts a fresh thread.
                    if ((currentTime - lastWorkTime) > threadWaitTime) {
                        stopCheckOverTimeTheard();
                    } else {
                        try {
                            Thread.sleep(threadSleepTime);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered through setOnMessageReportCallback and shared with MessageWorkUtil. This class
     * itself calls only the three-argument onMessageReport, with an error value, the message id
     * and the send state.
     */
    public interface OnMessageReportCallback {
        /**
         * 消息状态报告
         *
         * @param error   错误信息
         * @param msgId   消息id
         * @param msgStat 消息状态
         */
        public void onMessageReport(int error, String msgId, int msgStat);

        public void onMessageReport(IMChatMessage imChatMessage);

        boolean onPushMessage(String session,List<IMChatMessage> mIMChatMessageList);
    }
}
