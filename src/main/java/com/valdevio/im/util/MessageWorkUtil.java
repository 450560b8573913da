/*
 * Queues incoming ECMessage objects and drains them on a small pool of background threads. Each
 * message becomes an IMChatMessage that is saved, applied to session records, pushed to the open
 * chat through the report callback and, for voice and image, queued for download. addWork appends
 * under the mWorkList lock and may start a worker. Each worker takes the whole queue through
 * getWork, runs it through work, and either sleeps or retires through killThread when the queue is
 * empty. The mWorkList monitor guards the queue, threadList and workingTreathCount, while
 * chatingTarget and mOnMessageReportCallback decide whether results reach a screen.
 */
package com.valdevio.im.util;

import android.text.TextUtils;

import com.valdevio.im.AppManager;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.dal.MessageCheckDal;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.model.HistorySessionItem;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.list.IMChatMessageList;
import com.valdevio.im.ronglian.EC51.IMChattingHelper;
import com.valdevio.im.util.MessageEntity.ChatMessageUserData;
import com.valdevio.im.util.MessageEntity.UserDataItem;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Chat message processing tool, managing threads to process messages
 */
public class MessageWorkUtil {
    private static final String TAG = "com.valdevio.im.util.MessageWorkUtil";
    /**
     * Pending messages not yet taken by a worker. Its monitor is also the lock that guards
     * threadList and workingTreathCount.
     */
    private ArrayList<ECMessage> mWorkList;
    /**
     * Registered worker threads. Entries are added in addWork and removed by killThread or stop.
     */
    private List<MessageWorkTreath> threadList;
    /**
     * Created lazily by getInstance; whichever call creates it fixes the thread cap.
     */
    private static MessageWorkUtil mInstance = null;
    private ImChatMessageManager chatMessageManager;
    /**
     * The chat session ID currently in the interface
     */
    private String chatingTarget = null;
    /**
     * Maximum worker threads
     */
    private int mThreadCount = 5;
    /**
     * Idle pause in units of 100 ms, so a worker that finds the queue empty waits 500 ms before
     * polling again.
     */
    private int watiTime = 5;
    /**
     * Number of workers currently inside work(). addWork compares it with threadList.size() to
     * tell whether every worker is busy.
     */
    private int workingTreathCount = 0;

    /**
     * Receives pushed messages and download state changes. It is null when no screen listens, and
     * each call site checks for null before using it.
     */
    private IMChattingHelper.OnMessageReportCallback mOnMessageReportCallback;

    /**
     * Set the chat dialog ID in the current interface method：
     * The message object matching the Session ID can be processed and displayed in the interface
     *
     * @param chatingTarget 当前界面正在聊天的聊天会话ID
     */
    public void setChatingTarget(String chatingTarget) {
        this.chatingTarget = chatingTarget;
    }

    /**
     * Set the message callback processing object
     */
    public void setOnMessageReportCallback(IMChattingHelper.OnMessageReportCallback callback) {
        this.mOnMessageReportCallback = callback;
    }

    /**
     * Stop all worker threads
     */
    public void stop() {
        // Clears each worker's flag and removes its entry from threadList, so addWork starts new
        // workers later. A worker leaves its loop after its current batch or sleep.
        synchronized (mWorkList) {
            Iterator<MessageWorkTreath> it = threadList.iterator();
            while (it.hasNext()) {
                it.next().runing = false;
                it.remove();
            }
        }
    }

    /**
     * Detaches the chat screen. Afterwards messages are still saved and sessions updated, but
     * checkChat is false and no push or report callback fires. Worker threads keep running.
     */
    public void destory() {
        chatingTarget = null;
        mOnMessageReportCallback = null;
    }

    /**
     * Runs once from the private constructor. The count becomes the cap that addWork checks before
     * starting another worker.
     */
    private void init(int thredCount) {
        mThreadCount = thredCount;
        threadList = new ArrayList<>();
        mWorkList = new ArrayList<>();
        chatMessageManager = ImChatMessageManager.getInstance();
    }

    /**
     * Queues one message; a null item is ignored.
     */
    public void addWork(ECMessage item) {
        if (item == null) {
            return;
        }
        synchronized (mWorkList) {
            mWorkList.add(item);
            // A worker starts when none is registered, or when all registered workers are busy and
            // the cap is not reached. Example with cap 5: three workers, all inside work(), give 3
            // == 3 and 3 < 5, so a fourth starts. If one of the three is idle, the item waits for
            // that worker instead.
            if (threadList.size() < 1 || (workingTreathCount == threadList.size() && threadList.size() < mThreadCount)) {
                // An exception while creating or starting the thread is caught and ignored; the
                // queued item stays in mWorkList.
                try {
                    MessageWorkTreath treath = new MessageWorkTreath();
                    threadList.add(treath);
                    treath.start();
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * List form of addWork. A null or empty list is ignored, and at most one new worker starts per
     * call however many items arrive.
     */
    public void addWork(List<ECMessage> item) {
        if (item == null || item.isEmpty()) {
            return;
        }
        synchronized (mWorkList) {
            mWorkList.addAll(item);
            if (threadList.size() < 1 || (workingTreathCount == threadList.size() && threadList.size() < mThreadCount)) {
                try {
                    MessageWorkTreath treath = new MessageWorkTreath();
                    threadList.add(treath);
                    treath.start();
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Takes every queued message at once and empties the queue, so one worker handles the whole
     * backlog as a single batch. Returns null, not an empty list, when nothing is queued.
     */
    private List<ECMessage> getWork() {
        synchronized (mWorkList) {
            ArrayList<ECMessage> list = null;
            if (mWorkList.size() > 0) {
                list = new ArrayList<>();
                list.addAll(mWorkList);
                mWorkList.clear();
            }
            return list;
        }
    }

    class MessageWorkTreath extends Thread {
        /**
         * Cleared by stop, or by the loop itself when killThread removes this worker. It is
         * checked only at the top of each pass, so a running batch finishes first.
         */
        boolean runing = true;

        @Override
        public void run() {
            while (runing) {
                List<ECMessage> items = getWork();
                if (items != null) {
                    // The counter is raised under the queue lock, so addWork sees this worker as
                    // busy and may start another worker for later arrivals.
                    synchronized (mWorkList) {
                        workingTreathCount++;
                    }
                    work(items);
                    synchronized (mWorkList) {
                        workingTreathCount--;
                    }
                } else {
                    // Only a worker that is not the last one registered retires. The last one
                    // keeps polling until stop clears its flag.
                    if (killThread(this)) {
                        runing = false;
                    } else {
                        try {
                            // watiTime of 5 gives a 500 ms pause.
                            sleep(watiTime * 100);
                        } catch (InterruptedException e) {
                            // An interrupt is only printed. The loop goes on and checks runing
                            // again.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Download result handler used by both processing paths. Each callback reloads the message by
     * id from the manager, changes its state, saves it and reports it. An id with no stored
     * message is ignored.
     */
    private DownloadUtil.OnDownloadListener onDownloaded = new DownloadUtil.OnDownloadListener() {
        @Override
        public void onSucceed(String msgId, String filePath) {
            chatMessageManager = ImChatMessageManager.getInstance();
            IMChatMessage chatMessage = chatMessageManager.get(msgId);
            if (chatMessage != null) {
                chatMessage.setImState(IMChatMessage.STATE_IM_DOWNLOADED);
                // Only voice messages get a duration, computed from the downloaded file at
                // filePath.
                if (chatMessage.getMessageType() == IMChatMessage.TYPE_MSG_VOICE) {
                    chatMessage.setDuration(FileUtils.calculateVoiceTime(filePath));
                }
                ImChatMessageManager.getInstance().save(chatMessage);
                onMessageReport(chatMessage);
            }
        }

        @Override
        public void onError(String msgId) {
            // A failure marks the stored message with the download error state and reports it the
            // same way as a success.
            chatMessageManager = ImChatMessageManager.getInstance();
            IMChatMessage chatMessage = chatMessageManager.get(msgId);
            if (chatMessage != null) {
                chatMessage.setImState(IMChatMessage.STATE_IM_DOWNLOAD_ERROR);
                ImChatMessageManager.getInstance().save(chatMessage);
                onMessageReport(chatMessage);
            }
        }
    };

    /**
     * Batch handler. A single message is handed to the one-message overload, and an empty list
     * returns at once.
     */
    private void work(List<ECMessage> msgs) {
        if (msgs.size() == 1) {
            work(msgs.get(0));
            return;
        } else if (msgs.size() <= 1) {
            return;
        }
        LogUtil.d(TAG, "start read messages " + msgs.size());
        //Check if the message has been read
        msgs = MessageCheckDal.getInstance().checkHad(msgs);

        //Conversation list
        HashMap<String, HistorySessionItem> historySession = new HashMap<>();

        //Messages read from this batch
        IMChatMessageList messageList = new IMChatMessageList();
        for (ECMessage msg : msgs) {
            try {
                //Read custom messages
                if (!ActionMessageUtil.getInstance().readCustomAction(msg.getUserData(), msg.getMsgTime())) {
                    //Read ordinary messages
                    IMChatMessage chatMessage = readMessageItem(msg);
                    // readMessageItem returns null for chat actions of type join, kickoff or quit.
                    // Such messages are neither saved nor counted.
                    if (chatMessage != null) {
                        messageList.add(chatMessage);
                        // One HistorySessionItem per session id holds the last converted message
                        // of that session and how many arrived. Example: messages A1, B1, A2 give
                        // A -> (A2, 2) and B -> (B1, 1).
                        HistorySessionItem historyItem = historySession.get(chatMessage.getSessionId());
                        if (historyItem == null) {
                            historyItem = new HistorySessionItem();
                            historySession.put(chatMessage.getSessionId(), historyItem);
                        }
                        historyItem.chatMessage = chatMessage;
                        historyItem.count++;
                    }
                } else {

                    // ActionMessageUtil consumed this message as a custom action, so it is not
                    // stored as a chat message.
                    continue;
                }
            } catch (Exception e) {
                // A failure on one message is logged, and the loop goes on with the next.
                LogUtil.d("TAG", "messageList read error");
            }

        }
        try {
            if (messageList.size() > 0) {
                // Every converted message is saved in one call before any push or session update
                // below.
                ImChatMessageManager.getInstance().saveList(messageList);
            }
            // Only messages of the open session are pushed, and only while a chat target and a
            // callback are both set.
            if (checkChat()) {
                LogUtil.d(TAG, "tips chat activity " + msgs.size());
                ArrayList<IMChatMessage> tipsMegs = new ArrayList<IMChatMessage>();
                for (IMChatMessage msg : messageList) {
                    // chatingTarget may be cleared by destory meanwhile, so it is not dereferenced.
                    if (msg.getSessionId().equals(chatingTarget)) {
                        tipsMegs.add(msg);
                    }
                }
                if (tipsMegs.size() > 0) {

                    onPushMessage(chatingTarget, tipsMegs);

                }

            }
            LogUtil.d(TAG, "update session " + msgs.size());
            if (checkChat()) {
                // Removing the open session from the map keeps it out of the bulk update below.
                // Instead it is updated alone, with ADDCOUNT_TYPE_CLEAR and false.
                HistorySessionItem sessionItem = historySession.remove(chatingTarget);
                if (sessionItem != null) {
                    ImSessionManager.getInstance().updateSession(sessionItem.chatMessage, ImSessionManager.ADDCOUNT_TYPE_CLEAR, false);
                }
            }
            // The sessions left in the map are updated together in one call with the flag true.
            if (historySession != null && historySession.size() > 0) {
                ImSessionManager.getInstance().updateSessionList(historySession.values().toArray(new HistorySessionItem[0]), true);
            }
            if (messageList.size() > 0) {
                LogUtil.d(TAG, "download file " + msgs.size());
                for (IMChatMessage chatMessage : messageList) {

                    // Only messages given a local file path are downloaded, which readFileMessage
                    // does for voice and image. Results come back through onDownloaded.
                    if (chatMessage.getFilePath() != null && !chatMessage.getFilePath().isEmpty()) {
                        DownloadUtil.getInstance().addDownload(chatMessage.getMessageId(), chatMessage.getFileUrl(), chatMessage.getFilePath(), onDownloaded);
                    }
                }
                LogUtil.d(TAG, "download file filal " + msgs.size());

            }
        } catch (Exception e) {
            // An exception here is logged, and whatever steps of this block had not yet run for
            // the batch are skipped.
            LogUtil.d("TAG", "messageList read error");
        }
    }

    /**
     * True when a chat target is set and a callback is attached. Both can change while a batch
     * runs, so work checks this twice.
     */
    private boolean checkChat() {
        return !TextUtils.isEmpty(chatingTarget) && mOnMessageReportCallback != null;
    }

    /**
     * Single-message path. The message is handled only when checkMessage returns true for its id,
     * and any exception is logged and swallowed.
     */
    private void work(ECMessage msg) {
        try {
            //Check if the message has been read
            if (checkMessage(msg.getMsgId())) {
                //Process the message
                postReceiveMessage(msg, true);
            }
        } catch (Exception e) {
            LogUtil.d("TAG", "message read error");
        }
    }

    /**
     * Custom actions stop here. Other messages are converted, and saved unless conversion returned
     * null.
     */
    private void postReceiveMessage(ECMessage msg, boolean updateSession) {
        if (!ActionMessageUtil.getInstance().readCustomAction(msg.getUserData(), msg.getMsgTime())) {
            IMChatMessage chatMessage = readMessageItem(msg);
            if (chatMessage != null) {
                saveMessage(chatMessage, updateSession);
            }
        }
    }

    /**
     * Saves first. If the message belongs to the open chat and a callback is set, it is pushed at
     * once, and the push result feeds the session update.
     */
    private void saveMessage(IMChatMessage chatMessage, boolean updateSession) {
        chatMessageManager.save(chatMessage);
        boolean isChating = chatMessage.getSessionId().equals(chatingTarget);
        boolean chatRequrt = false;
        //If it is a message in the session, a callback is required to refresh the chat interface
        if (isChating && mOnMessageReportCallback != null) {

            ArrayList<IMChatMessage> msgs = new ArrayList<IMChatMessage>();
            msgs.add(chatMessage);
            chatRequrt = mOnMessageReportCallback.onPushMessage(chatMessage.getSessionId(), msgs);
        }
        if (updateSession) {
            // Example: a message for the open chat whose push returns true passes false and false.
            // A message for any other session skips the push and passes true and true.
            ImSessionManager.getInstance().asyncUpdateSession(chatMessage, !isChating, chatRequrt == true ? false : true);
        }
        // A non-empty file path starts a download whose result arrives in onDownloaded.
        if (chatMessage.getFilePath() != null && !chatMessage.getFilePath().isEmpty()) {
            DownloadUtil.getInstance().addDownload(chatMessage.getMessageId(), chatMessage.getFileUrl(), chatMessage.getFilePath(), onDownloaded);
        }
    }

    /**
     * Builds a text ECMessage for a group membership event and queues it, so it takes the normal
     * path and gets its text from setMessageContent. Action 1, 2 and 3 map to join2, quit2 and
     * kickoff2, and any other value maps to join_me. The user id is set as sender, so
     * readBaseMessage marks it as a group message unless the user id equals the group id.
     */
    public void postGroupSystemMessage(String msgId, String groupId, String userId, String userName, int action, long timeMils) {
        ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.TXT);
        ecMessage.setSessionId(groupId);
        ecMessage.setMsgTime(timeMils);
        ecMessage.setMsgId(msgId);
        ecMessage.setForm(userId);
        ChatMessageUserData userData = new ChatMessageUserData();
        userData.setUserId(userId);
        userData.setUserName(userName);
        if (action == 1) {
            userData.setType("join2");
        } else if (action == 2) {
            userData.setType("quit2");
        } else if (action == 3) {
            userData.setType("kickoff2");
        } else {
            userData.setType("join_me");
        }
        ecMessage.setUserData(userData.toUserDataString());
        addWork(ecMessage);
    }

    /**
     * Returns false when no callback is attached, otherwise whatever the callback answers.
     */
    private boolean onPushMessage(String sessionId, ArrayList<IMChatMessage> msgs) {

        return mOnMessageReportCallback == null ? false : mOnMessageReportCallback.onPushMessage(sessionId, msgs);
    }

    private void onMessageReport(IMChatMessage chatMessage) {
        if (mOnMessageReportCallback != null) {
            mOnMessageReportCallback.onMessageReport(chatMessage);
        }
    }

    //Check if the message has been processed
    private boolean checkMessage(String messageId) {

        return MessageCheckDal.getInstance().checkHad(messageId);
    }

    /**
     * Fills the common fields first, then branches on type. Every non-text type is read as a file
     * body. Text goes through the user-data parser and may come back null.
     */
    private IMChatMessage readMessageItem(ECMessage msg) {

        IMChatMessage chatMessage = new IMChatMessage();
        chatMessage = readBaseMessage(msg, chatMessage);

        if (msg.getType() != ECMessage.Type.TXT) {
            chatMessage = readFileMessage(msg, chatMessage);
        } else {
            chatMessage = readTextMessage(msg, chatMessage);
        }
        return chatMessage;
    }

    /**
     * The body is cast to ECFileMessageBody. Without a remote URL the method only logs an error
     * and returns the message with just its base fields.
     */
    private IMChatMessage readFileMessage(ECMessage msg, IMChatMessage chatMessage) {
        ECFileMessageBody body = ((ECFileMessageBody) msg.getBody());

        if (!TextUtils.isEmpty((body).getRemoteUrl())) {
            String fileExt = FileUtils.getExtensionName(body.getRemoteUrl());
            // Voice and image get a local file name derived from the URL and the received state,
            // which later triggers their download. Other files get no file path on the chat
            // message. Instead a local path is written onto the SDK body, built from an md5 of the
            // current time plus the URL extension.
            if (msg.getType() == ECMessage.Type.VOICE) {
                chatMessage.setMessageType(IMChatMessage.TYPE_MSG_VOICE);
                String filename = FileUtils.getInstance().getPictureFileName(body.getRemoteUrl());
                chatMessage.setFilePath(filename);
                chatMessage.setImState(IMChatMessage.STATE_IM_RECEIVEED);
                chatMessage.setMessageContent("[" + AppManager.getContext().getString(R.string.tips_voice) + "]");
            } else if (msg.getType() == ECMessage.Type.IMAGE) {
                ECImageMessageBody imageBody = (ECImageMessageBody) body;
                chatMessage.setMessageType(IMChatMessage.TYPE_MSG_IMAGE);
                String filename = FileUtils.getInstance().getPictureFileName(imageBody.getRemoteUrl());
                chatMessage.setFilePath(filename);
                chatMessage.setImState(IMChatMessage.STATE_IM_RECEIVEED);
                chatMessage.setMessageContent("[" + AppManager.getContext().getString(R.string.tips_pic) + "]");
            } else {
                body.setLocalUrl(new File(FileUtils.getInstance().getFileDirectory(), FileUtils.md5(String.valueOf(System.currentTimeMillis())) + "." + fileExt).getAbsolutePath());
                chatMessage.setMessageType(IMChatMessage.TYPE_MSG_FILE);
                chatMessage.setMessageContent("[" + AppManager.getContext().getString(R.string.tips_file) + "]");
            }
            if (chatMessage.getMessageContent() == null || chatMessage.getMessageContent().isEmpty()) {
                chatMessage.setMessageContent(body.getFileName());
            }
            chatMessage.setFileExt(body.getFileExt());
            chatMessage.setFileUrl(body.getRemoteUrl());

        } else {
            LogUtil.e(TAG, "ECMessage fileUrl: null");
        }
        return chatMessage;
    }

    /**
     * Maps the user data type to a message type and a display text. A missing user name is first
     * filled in from the account looked up by user id. For join, kickoff and quit it returns null,
     * which drops the message. Unknown types leave the message unchanged. topmessage sets the type
     * with null content, so readTextMessage then falls back to the body text.
     */
    public IMChatMessage setMessageContent(IMChatMessage chatMessage, ChatMessageUserData chatMessageUserData) {
        if (TextUtils.isEmpty(chatMessageUserData.getUserName())) {
            ImAccount account = ImAccountManager.getInstance().getAccountShortTime(chatMessageUserData.getUserId());
            chatMessageUserData.setUserName(account.getName());
        }
        int msgType = -1;
        String messageContent = null;
        switch (chatMessageUserData.getType()) {
            case "card":
                msgType = IMChatMessage.TYPE_MSG_CARD;
                messageContent = "[" + AppManager.getContext().getString(R.string.tips_card) + "]";
                break;
            case "orgcard":
                msgType = IMChatMessage.TYPE_MSG_ORGCARD;
                messageContent = "[" + AppManager.getContext().getString(R.string.tips_orgcard) + "]";
                break;
            case "product":
                msgType = IMChatMessage.TYPE_MSG_PRODUCT;
                messageContent = "[" + AppManager.getContext().getString(R.string.tips_product) + "]";
                break;
            case "order":
                msgType = IMChatMessage.TYPE_MSG_ORDER;
                messageContent = "[" + AppManager.getContext().getString(R.string.message_card_order) + "]";
                break;
            case "activity":
                msgType = IMChatMessage.TYPE_MSG_ACTIVITY;
                messageContent = "[" + AppManager.getContext().getString(R.string.message_card_activity) + "]";
                break;
            case "web":
                msgType = IMChatMessage.TYPE_MSG_LINK;
                messageContent = "[" + AppManager.getContext().getString(R.string.message_card_link) + "]";
                break;
            case "appmsg":
                msgType = IMChatMessage.TYPE_MSG_APPMSG;
                messageContent = "[" + AppManager.getContext().getString(R.string.message_card_appmsg) + "]";
                break;
            case "informationg":
                msgType = IMChatMessage.TYPE_MSG_INFORMATION;
                messageContent = "[" + AppManager.getContext().getString(R.string.message_card_information) + "]";
                break;
            case "topmessage":
                msgType = IMChatMessage.TYPE_MSG_TOP_MESSAGE;
                break;
            case "join2":
                msgType = IMChatMessage.TYPE_MSG_SYSTEM_MESSAGE;
                messageContent = AppManager.getContext().getString(R.string.group_message_join, chatMessageUserData.getUserName());
                break;
            case "join_me":
                msgType = IMChatMessage.TYPE_MSG_SYSTEM_MESSAGE;
                messageContent = AppManager.getContext().getString(R.string.group_message_join_me);
                break;
            case "kickoff2":
                msgType = IMChatMessage.TYPE_MSG_SYSTEM_MESSAGE;
                messageContent = AppManager.getContext().getString(R.string.group_message_keckoff, chatMessageUserData.getUserName());
                break;
            case "quit2":
                msgType = IMChatMessage.TYPE_MSG_SYSTEM_MESSAGE;
                messageContent = AppManager.getContext().getString(R.string.group_message_quit, chatMessageUserData.getUserName());
                break;
            case "notalking":
                msgType = IMChatMessage.TYPE_MSG_SYSTEM_MESSAGE;
                // Tag "1" picks msg_set_notalking_true; any other tag, null included, picks the
                // false variant.
                if ("1".equals(chatMessageUserData.getTag())) {
                    messageContent = AppManager.getContext().getString(R.string.msg_set_notalking_true, chatMessageUserData.getUserName());
                } else {
                    messageContent = AppManager.getContext().getString(R.string.msg_set_notalking_false, chatMessageUserData.getUserName());
                }
                break;
            // The owner variants reuse the kick-off and quit strings of the member cases.
            case "ownerkickoff":
                msgType = IMChatMessage.TYPE_MSG_SYSTEM_MESSAGE;
                messageContent = AppManager.getContext().getString(R.string.group_message_keckoff, chatMessageUserData.getUserName());
                break;
            case "ownerquit":
                msgType = IMChatMessage.TYPE_MSG_SYSTEM_MESSAGE;
                messageContent = AppManager.getContext().getString(R.string.group_message_quit, chatMessageUserData.getUserName());
                break;
            // This null passes up through readTextMessage and readMessageItem, so both processing
            // paths skip these actions.
            case "join":
            case "kickoff":
            case "quit":
                chatMessage = null;
                break;
        }
        // msgType stays -1 when no case set it, and type and content then stay as they were.
        if (msgType > 0) {
            chatMessage.setMessageType(msgType);
            chatMessage.setMessageContent(messageContent);
        }
        return chatMessage;
    }

    /**
     * Starts as a text message. Only user data whose action is chatmessage is parsed into a typed
     * message.
     */
    private IMChatMessage readTextMessage(ECMessage msg, IMChatMessage chatMessage) {
        chatMessage.setMessageType(IMChatMessage.TYPE_MSG_TEXT);
        if (msg.getUserData() != null && !msg.getUserData().isEmpty()) {
            UserDataItem userDataItem = new UserDataItem(msg.getUserData());
            if ("chatmessage".equals(userDataItem.getAction())) {
                ChatMessageUserData chatMessageUserData = new ChatMessageUserData();
                userDataItem.getUserData(chatMessageUserData);
                if ((chatMessage = setMessageContent(chatMessage, chatMessageUserData)) == null) {
                    return null;
                }
            }
        }
        // Body text fills in only when nothing was set above, so labels from setMessageContent
        // take precedence over the raw text.
        if (TextUtils.isEmpty(chatMessage.getMessageContent()) && msg.getBody() instanceof ECTextMessageBody) {

            final String messageContent = ((ECTextMessageBody) msg.getBody()).getMessage();
            chatMessage.setMessageContent(messageContent);

        }
        return chatMessage;
    }


    /**
     * Replaces the content with a bracketed label for file, voice, image, card, product and
     * org-card messages. Other types keep their content. The same object is changed and returned.
     */
    public static IMChatMessage setContentString(IMChatMessage chatMessageWork) {


        String messageContent = chatMessageWork.getMessageContent();
        switch (chatMessageWork.getMessageType()) {

            case IMChatMessage.TYPE_MSG_FILE:
                messageContent = "[" + AppManager.getContext().getString(R.string.tips_file) + "]";
                break;
            case IMChatMessage.TYPE_MSG_VOICE:
                messageContent = "[" + AppManager.getContext().getString(R.string.tips_voice) + "]";
                break;
            case IMChatMessage.TYPE_MSG_IMAGE:
                messageContent = "[" + AppManager.getContext().getString(R.string.tips_pic) + "]";
                break;
            case IMChatMessage.TYPE_MSG_CARD:
                messageContent = "[" + AppManager.getContext().getString(R.string.tips_card) + "]";
                break;
            case IMChatMessage.TYPE_MSG_PRODUCT:
                messageContent = "[" + AppManager.getContext().getString(R.string.tips_product) + "]";
                break;
            case IMChatMessage.TYPE_MSG_ORGCARD:
                messageContent = "[" + AppManager.getContext().getString(R.string.tips_orgcard) + "]";
                break;
        }
        chatMessageWork.setMessageContent(messageContent);
        return chatMessageWork;
    }

    /**
     * Copies id, session, sender, time, state and the raw user data, and marks every message built
     * here as received. A message counts as a group message when its session id differs from its
     * sender.
     */
    private IMChatMessage readBaseMessage(ECMessage msg, IMChatMessage chatMessage) {

        chatMessage.setMessageId(msg.getMsgId());
        chatMessage.setSessionId(msg.getSessionId());
        chatMessage.setSender(msg.getForm());
        chatMessage.setSendType(IMChatMessage.SENDTIME_RECEIVE);
        chatMessage.setMessageDate(new Date(msg.getMsgTime()));
        chatMessage.setImState(ecmsgStatusToSendStatus(msg.getMsgStatus()));
        chatMessage.setGroupMessage(!msg.getSessionId().equals(msg.getForm()));
        chatMessage.setUserData(msg.getUserData());
        return chatMessage;
    }

    /**
     * FAILED and SENDING map to their own states. SUCCESS, null and any other status all give
     * STATE_IM_SEND_SUCCESS.
     */
    public static int ecmsgStatusToSendStatus(ECMessage.MessageStatus status) {

        int sendStatus = IMChatMessage.STATE_IM_SEND_SUCCESS;
        if (status == ECMessage.MessageStatus.FAILED) {
            sendStatus = IMChatMessage.STATE_IM_SEND_FAILED;
        } else if (status == ECMessage.MessageStatus.SENDING) {
            sendStatus = IMChatMessage.STATE_IM_SENDING;
        } else if (status == ECMessage.MessageStatus.SUCCESS) {
            sendStatus = IMChatMessage.STATE_IM_SEND_SUCCESS;
        }
        return sendStatus;
    }

    private MessageWorkUtil(int count) {
        init(count);
    }

    /**
     * Double-checked lazy creation with a cap of 5 worker threads.
     */
    public static MessageWorkUtil getInstance() {
        if (mInstance == null) {
            synchronized (MessageWorkUtil.class) {
                if (mInstance == null) {
                    mInstance = new MessageWorkUtil(5);
                }
            }
        }
        return mInstance;
    }

    /**
     * The count takes effect only if this call creates the instance. Later calls return the
     * existing one whatever count they pass.
     */
    public static MessageWorkUtil getInstance(int count) {
        if (mInstance == null) {
            synchronized (MessageWorkUtil.class) {
                if (mInstance == null) {
                    mInstance = new MessageWorkUtil(count);
                }
            }
        }
        return mInstance;
    }

    private static boolean checkIsWebUrl(String content) {
        return content.toLowerCase().startsWith("http://");
    }

    /**
     * Removes the given worker and returns true only while more than one is registered. Otherwise
     * it returns false, and the caller goes on polling.
     */
    private synchronized boolean killThread(Thread item) {
        synchronized (mWorkList) {
            if (threadList.size() > 1) {
                threadList.remove(item);
                return true;
            } else {
                return false;
            }
        }
    }
}
