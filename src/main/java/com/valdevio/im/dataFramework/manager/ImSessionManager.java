/*
 * Keeps the current account's chat sessions in a HashMap keyed by peer account id, mirrored in a
 * session table, with per-session items in a second DAL. init loads the account's sessions from
 * disk into the map. Updates from incoming messages, history batches, friend events and UI actions
 * then pass through loadOldSession, which merges each one into the cached session or adopts it,
 * applies the unread-count rule and puts it back into the map before saving. Most changes end with
 * a session-change broadcast. Some also send a session-action broadcast after the title and icon
 * are resolved through the account, group or organization managers. The class also listens for
 * loaded accounts to refresh titles and avatars.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.ImSessionDal;
import com.valdevio.im.dataFramework.dal.ImSessionItemDal;
import com.valdevio.im.dataFramework.model.ChatSetting;
import com.valdevio.im.dataFramework.model.HistorySessionItem;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dataFramework.model.ImSessionItem;
import com.valdevio.im.dataFramework.model.SettingItem;
import com.valdevio.im.dataFramework.model.list.ImSessionItemList;
import com.valdevio.im.dataFramework.model.list.ImSessionList;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.MessageEntity.FriendUserDataItem;
import com.valdevio.im.util.onLoadAccountListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/***
 * Im会话组管理器：聊天窗口的读取与维护；缓存管理；相关业务处理
 *
 */
public class ImSessionManager extends ManagerBase<ImSession> implements onLoadAccountListener {


    //默认添加一条会话
    public static final int ADDCOUNT_TYPE_ADD_ONE = 0;

    //什么都不做
    public static final int ADDCOUNT_TYPE_NO_ADD = 1;

    //添加未读输入框内容
    public static final int ADDCOUNT_TYPE_ADD_INPUT = 5;

    //系统会话类型，自加好友
    public static final String SESSION_FRIEND = "00000001";
    //系统会话类型，自加群聊申请
    public static final String SESSION_GROUP = "00000002";

    //未读条数清零
    public static final int ADDCOUNT_TYPE_CLEAR = 4;

    /**
     * Lazily created singleton built with the application context from AppManager.
     */
    private static ImSessionManager instance;

    public static ImSessionManager getInstance() {
        if (instance == null) {
            instance = new ImSessionManager(AppManager.getContext());
        }
        return instance;
    }


    /**
     * Typed handle to the session DAL, assigned in createDal rather than by an initializer.
     */
    private ImSessionDal dal;
    /**
     * DAL for the per-session message items; it is created in createDal alongside the session DAL.
     */
    private ImSessionItemDal sessionItemDal;
    private ImApplication imApplication;
    /**
     * Memory cache of sessions keyed by peer account id. Every access to the map in this class
     * holds its lock, but changes to the session objects themselves happen outside it.
     */
    private HashMap<String, ImSession> sessionList;


    private ImSessionManager(Context context) {
        super(context);
        // The cast requires the application object to be an ImApplication. It supplies the current
        // account id in getMyList.
        imApplication = (ImApplication) context.getApplicationContext();
        sessionList = new HashMap<>();
    }

    @Override
    protected DalBase<ImSession> createDal(Context context) {
        dal = new ImSessionDal(context);
        sessionItemDal = new ImSessionItemDal(context);
        return dal;
    }

    /**
     * 获取我的会话列表
     */
    public ImSessionList getMyList() {
        // The ordering clause is appended to the where string, so rows come back newest first by
        // lastDate for the current account.
        String where = " parent = ? order by lastDate desc";
        ImSessionList list = (ImSessionList) dal.getList(where, new String[]{imApplication.getCurrentAccountId()});

        return list;
    }

    /**
     * 根据账户Id删除与账户的会话
     */
    public void deleteByAccountId(String accountId) {
        // Disk rows are found through the cached session: a session missing from the map is not
        // deleted from the database, although its map entry is removed either way. No broadcast is
        // sent here.
        ImSession session = this.getSessionFromCache(accountId);
        if (session != null) {
            dal.delete(session.getSessionId());

            sessionItemDal.delete("sessionId = ?", new String[]{session.getSessionId()});
        }

        synchronized (sessionList) {
            sessionList.remove(accountId);
        }
    }


    /**
     * 保存我的会话信息
     */
    public void saveSession(ImSession session) {
        // Stamps whichever account is logged in at save time as the parent, so getMyList finds the
        // session for that account.
        session.setParent(getCurrentAccountId());
        save(session);
    }

    /**
     * 获取指定会话的消息记录
     * @param sessionId 会话
     * @return 返回消息记录
     */
    public ImSessionItemList getSessionItems(String sessionId,int level){
        // The level is bound as a string parameter; items come back newest first by lastDate.
        return (ImSessionItemList) sessionItemDal.getList("sessionId = ? and level = ? order by lastDate desc", new String[]{sessionId,String.valueOf(level)});
    }

    /**
     * 保存会话
     * @param sessionItem 会话数据
     */
    public void saveSessionItem(ImSessionItem sessionItem){

        sessionItemDal.save(sessionItem);

    }

    public boolean deleteSessionItem(String key){
        return sessionItemDal.delete(key);
    }


    public ImSessionItem getLastSessionItem(String sessionId){
        return sessionItemDal.getLastItem(sessionId);
    }



    public void init() {
        // The map is rebuilt under the lock from the newest-first list. If two rows share an
        // account id, the later put wins.
        ImSessionList list = getMyList();
        synchronized (sessionList) {
            sessionList.clear();
            for (ImSession item : list) {
                sessionList.put(item.getAccountId(), item);
            }
        }
        // Broadcasts with an empty account id rather than a specific one after the map is
        // reloaded.
        sendSessionChangeBroadcast("");
    }

    /**
     * 获取缓存中的 session列表
     */
    public ImSessionList getSessionListFromCache() {
        // Returns a copy, so callers can iterate without holding the lock. Its order follows the
        // HashMap, not lastDate.
        ImSessionList list = new ImSessionList();
        synchronized (sessionList) {
            for (ImSession item : sessionList.values()) {
                list.add(item);
            }
        }
        return list;
    }


    public void clearCache() {
        synchronized (sessionList) {
            sessionList.clear();
        }
    }

    /*************     内存缓存   ***********************/
    public ImSession getSessionFromCache(final String accountId) {
        synchronized (sessionList) {
            return sessionList.get(accountId);
        }
    }

    /**
     * 删除指定会话
     */
    public void deleteSession(final String accountId) {
        // deleteByAccountId already removes the disk rows and the map entry; this method adds the
        // change broadcast.
        this.deleteByAccountId(accountId);
        synchronized (sessionList) {
            sessionList.remove(accountId);
        }
        sendSessionChangeBroadcast("");
    }


    /**************************  send broadcast  ******************************************************/

    /*******   主动发送Action   *************/

    /**
     * 发送会话变化广播:通知会话列表更改显示
     *
     * @param accountId 用户账号
     */
    private void sendSessionChangeBroadcast(String accountId) {
        // The accountid extra may be a real id, an empty string or null, depending on the caller.
        Intent intent = new Intent("com.valdevio.im.INTENT_SESSION_CHANGE");
        intent.putExtra("accountid", accountId);
        BroadcastHelper.sendOrdereBroadcast(mContext, intent);
    }

    /**
     * 发送会话触发广播：通知监听会话前台
     */
    private void sendSessionActionBroadcast(ImSession session) {
        // This account type marks system sessions. Their title and icon come from fixed ids. An id
        // not listed keeps whatever title and icon it already had.
        if (session.getAccountType() == ImSession.ACCOUNTTYPE_STATIC) {
            //系统消息
            switch (session.getAccountId()) {
                case "00000000005":
                    session.setTitle(mContext.getString(R.string.title_activity_msg_record_list));
                    session.setIconRes(R.drawable.icon_helper);
                    break;
                case "00000000002":
                    session.setTitle(mContext.getString(R.string.title_activity_new_friend_manager));
                    session.setIconRes(R.drawable.icon_newfriends_session);
                    break;
                case "00000000003":
                    session.setTitle(mContext.getString(R.string.title_activity_group_record_list));
                    session.setIconRes(R.drawable.icon_groups_session);
                    break;
                case "00000000004":
                    session.setTitle(mContext.getString(R.string.session_organization_record));
                    session.setIconRes(R.drawable.icon_org_session);
                    break;
            }
        } else {
            //非系统消息
            switch (session.getAccountType()) {
                // User sessions start with the default icon and then take their title and avatar
                // from a short-time account lookup. An empty account marks the session with
                // setEmputUserData(1) and keeps its current title.
                case ImSession.ACCOUNTTYPE_USER:
                    session.setIconRes(R.drawable.default_user);
                    ImAccount account = ImAccountManager.getInstance().getAccountShortTime(session.getAccountId());
                    if (account.isEmpty()) {
                        session.setEmputUserData(1);
                    } else {
                        session.setTitle(account.getShowName());
                        session.setUrl(account.getHead150());
                    }
                    break;
                case ImSession.ACCOUNTTYPE_GROUP:
                    session.setIconRes(R.drawable.default_group);
                    // Group and organization sessions copy the name and head URL without an
                    // emptiness check. getOrganizationShortTime returns a flagged placeholder
                    // rather than null.
                    ImGroup group = ImGroupManager.getInstance().getGroupShortTime(session.getAccountId());
                    session.setTitle(group.getShowName());
                    session.setUrl(group.getHead150());
                    break;
                case ImSession.ACCOUNTTYPE_ORGANIZATION:
                    session.setIconRes(R.drawable.default_group);
                    ImOrganization organization = ImOrganizationManager.getInstance().getOrganizationShortTime(session.getAccountId());
                    session.setTitle(organization.getShowName());
                    session.setUrl(organization.getHead150());
                    break;
            }
        }

        // The setters above change the passed instance, which from updateSession is the object
        // held in the map. The resolved title and icon therefore show in the cache but reach disk
        // only on a later save.
        Intent intent = new Intent("com.valdevio.im.INTENT_SESSION_ACTION");
        intent.putExtra("session", session);
        BroadcastHelper.sendOrdereBroadcast(mContext, intent);
    }


    /************** To UI  清除指定Session的未读消息数量  Call by UI  **************************************************************/

    public void clearSessionMessageCount(String accountId) {
        // Delegates with no content, so only the unread count is cleared.
        clearSessionMessageCount(accountId, null);
    }

    /**
     * 清除指定Session的未读消息数量
     *
     * @param accountId 用户账户
     */
    public void clearSessionMessageCount(String accountId, String content) {
        ImSession session = getSessionFromCache(accountId);
        if (session != null) {
            // Does nothing when the session is not cached. The content is replaced only when it is
            // non-null and non-empty.
            session.setMessageCount(0);
            if (content != null && !content.isEmpty()) {
                session.setContent(content);
            }
            saveSession(session);
            sendSessionChangeBroadcast(session.getAccountId());
        }
    }

    /************** To UI  设置会话置顶  Call by UI  **************************************************************/

    /**
     * 设置会话置顶
     *
     * @param accountId 用户id
     * @param isOnTop   是否置顶
     */
    public void setSessionOnTop(String accountId, boolean isOnTop) {
        ImSession session = getSessionFromCache(accountId);
        if (session != null) {
            session.setTop(isOnTop);
            // NO_ADD leaves the unread count as it is, and false skips the action broadcast, so
            // only the change broadcast is sent.
            updateSession(session, ADDCOUNT_TYPE_NO_ADD, false);
        }
    }


    /************** To Notification  更新 Session  **************************************************************/


    /**
     * 更新会话
     *
     * @param session  会话数据
     * @param countType 消息条数，输入框内容，处理方式（增加【0】 ，不用加【1】， 清零【4】，加上输入框【5】）
     * @param isSendBroadcast 是否通知更新
     */
    public void updateSession(ImSession session, int countType, boolean isSendBroadcast) {

        // The order matters: merge into the map, save with the parent stamped, send the change
        // broadcast, then optionally send the action broadcast, whose lookups run on the calling
        // thread.
        ImSession saveSession = loadOldSession(session, countType);
        saveSession(saveSession);
        sendSessionChangeBroadcast(saveSession.getAccountId());
        if (isSendBroadcast) {
            sendSessionActionBroadcast(saveSession);
        }

    }


    /**
     * 当有更新的Session信息需要到数据库中取出其它的更新信息，更新到session中，用于显示和操作
     *
     * @param newSession
     */
    private ImSession loadOldSession(ImSession newSession, int countType) {
        // When the session is already cached, the cached object is updated in place and returned
        // instead of the new one.
        ImSession saveSession = getSessionFromCache(newSession.getAccountId());
        if (saveSession != null) {
            //覆盖最新的消息日期和加载更新的内容
            saveSession.setLastDate(newSession.getLastDate());
            // For ADD_INPUT, the incoming count is added before load(newSession) is applied; for
            // example, 3 cached unread plus 2 incoming gives 5 at that point.
            if (countType == ADDCOUNT_TYPE_ADD_INPUT) {
                saveSession.setMessageCount(saveSession.getMessageCount() + newSession.getMessageCount());
            }
            saveSession.load(newSession);
        } else {
            // A session not yet cached takes its top flag from the chat settings when one exists
            // and is stamped with the current account as parent.
            ChatSetting item = SettingManager.getInstance().getChatSettingItem(newSession.getAccountId());
            if (item != null) {
                newSession.setTop(item.isOnTop());
            }
            saveSession = newSession;
            saveSession.setParent(getCurrentAccountId());
        }

        // ADD_ONE increments and CLEAR zeroes; NO_ADD and ADD_INPUT make no change here.
        switch (countType) {
            case ADDCOUNT_TYPE_ADD_ONE:
                saveSession.addCount();
                break;
            case ADDCOUNT_TYPE_CLEAR:
                saveSession.setMessageCount(0);
                break;

        }
        synchronized (sessionList) {
            // Putting the session back under its account id makes a previously unseen session
            // cached from now on.
            sessionList.put(saveSession.getAccountId(), saveSession);
        }
        return saveSession;
    }

    @Override
    public void onLoad(ImAccount account) {
        if (account != null) {
            // The account's voip value is used as the session key. Only cached sessions are
            // refreshed, and the new title and avatar are broadcast but not saved.
            ImSession session = getSessionFromCache(account.getVoip());
            if (session != null) {
                session.setTitle(account.getShowName());
                session.setUrl(account.getHead150());
                sendSessionChangeBroadcast(account.getVoip());
            }
        }
    }


    public void updateSession(String accountId, String content, int type, int addType, boolean isSendAction) {
        // Builds a minimal session with only id, type and content; no lastDate is set here.
        ImSession session = new ImSession();
        session.setAccountId(accountId);
        session.setType(type);
        session.setContent(content);

        getInstance().updateSession(session, addType, isSendAction);
    }


    /**
     * 异步更新线程
     *
     * @param chatMessage 消息数据
     * @param isAuto      是否添加会话未读条数
     * @param isSendAction 是否通知更新
     */
    public void asyncUpdateSession(final IMChatMessage chatMessage, final boolean isAuto, final boolean isSendAction) {
        getImApplication().runOnThead(new Runnable() {
            @Override
            public void run() {
                // isAuto picks ADD_ONE and otherwise NO_ADD. The work is handed to the
                // application's runOnThead rather than run on the caller's thread.
                int countType = ADDCOUNT_TYPE_NO_ADD;
                if (isAuto) {
                    countType = ADDCOUNT_TYPE_ADD_ONE;
                }
                updateSession(chatMessage, countType, isSendAction);
            }
        });
    }


    /**
     * 更新会话
     *
     * @param chatMessage 聊天信息
     * @param countType     消息条数，输入框内容，处理方式（增加【0】 ，不用加【1】， 清零【4】，加上输入框【5】）
     */
    public void updateSession(IMChatMessage chatMessage, int countType, boolean isSendAction) {
        // A null message is ignored without any broadcast.
        if (chatMessage != null) {
            ImSession session = readTextSession(chatMessage);

            //当收到消息类型的数据，但消息提示关闭时，不通知
            if (isSendAction) {
                // Settings are looked up by the message's raw session id, not the peer id that
                // readTextSession resolves. With tips turned off, the count is still raised by one
                // but the action broadcast is suppressed.
                ChatSetting setting = SettingManager.getInstance().getChatSettingItem(chatMessage.getSessionId());
                if (setting != null && setting.isNoTips()) {
                    countType = ImSessionManager.ADDCOUNT_TYPE_ADD_ONE;
                    isSendAction = false;
                }

            }

            updateSession(session, countType, isSendAction);
        }
    }


    /**
     * 读取消息文本内容到Session
     *
     * @param chatMessage 消息
     * @return 返回session
     */
    private ImSession readTextSession(IMChatMessage chatMessage) {
        String sessionId = chatMessage.getSessionId();
        // A message whose session id is the current account is filed under its sender. For
        // example, session id equal to the current account and sender X gives a session keyed by
        // X.
        if (sessionId.equals(getCurrentAccountId())) {
            sessionId = chatMessage.getSender();
        }

        ImSession session = new ImSession();
        session.setAccountId(sessionId);

        // Only group or user types are set here, never organization.
        session.setAccountType(chatMessage.isGroupMessage() ? ImSession.ACCOUNTTYPE_GROUP : ImSession.ACCOUNTTYPE_USER);

        if (session.getAccountType() == ImSession.ACCOUNTTYPE_GROUP) {
            session.setIconRes(R.drawable.default_group);
        } else {
            session.setIconRes(R.drawable.default_user);
        }

        session.setMessageId(chatMessage.getMessageId());


        // For a user message or a group system message, the body is exactly the message content.
        String body = "";
        // Group messages are prefixed with the sender's show name and a colon, for example "X:hi",
        // except system messages.
        if (chatMessage.isGroupMessage() && chatMessage.getMessageType() != IMChatMessage.TYPE_MSG_SYSTEM_MESSAGE) {
            ImAccount account = ImAccountManager.getInstance().getAccountShortTime(chatMessage.getSender());
            body += account.getShowName() + ":";
        }
        body += chatMessage.getMessageContent();
        session.setContent(body);

        session.setLastDate(chatMessage.getMessageDate());
        session.setType(ImSession.TYPE_MESSAGE);

        return session;
    }

    /***
     * 更新会话列表
     *
     * @param historySessionItems 会话对象数据
     * @param isSendAction         是否通知更新
     */
    public void updateSessionList(HistorySessionItem[] historySessionItems, boolean isSendAction) {
        // A null or empty array does nothing and sends no broadcast.
        if (historySessionItems != null && historySessionItems.length != 0) {
            List<ImSession> sessions = new ArrayList<>();
            for (HistorySessionItem item : historySessionItems) {

                ImSession session = readTextSession(item.chatMessage);
                // The unread count reported for each history item is set on its session, and
                // ADD_INPUT below adds it to any cached count.
                session.setMessageCount(item.count);
                sessions.add(session);

            }
            //加上新创建的未读条数文本
            int countType = ADDCOUNT_TYPE_ADD_INPUT;

            ImSession newSession = null;
            List<ImSession> list = new ArrayList<>();
            for (ImSession item : sessions) {
                list.add(loadOldSession(item, countType));

                // Picks the item with the latest lastDate. Because the comparison is strict, the
                // first one seen wins a tie. The fresh item is kept rather than the merged object
                // that loadOldSession returns.
                if (newSession == null) {
                    newSession = item;
                } else {
                    if (newSession.getLastDate().getTime() < item.getLastDate().getTime()) {
                        newSession = item;
                    }
                }


            }
            // The whole batch is saved in one call, followed by a single change broadcast with a
            // null id and at most one action broadcast, for the newest session.
            saveList(list);

            sendSessionChangeBroadcast(null);
            if (newSession != null) {
                sendSessionActionBroadcast(newSession);
            }
        }
    }


    /**
     * 获得缓存中，会话未读条数
     */
    public int getMessageCount() {
        // Sums unread counts over cached sessions only; sessions not in the map are not counted.
        int count = 0;
        synchronized (sessionList) {
            for (ImSession item : sessionList.values()) {
                count += item.getMessageCount();
            }
        }
        return count;
    }


    /**************** 添加好友相关  ***************/

    /**
     * 新朋友列表广播触发，发送到数据库
     *
     * @param actionType  添加类型
     * @param userData    发起者数据
     * @param msgHeadTime 消息开始时间
     */
    public void updateFriendActionToSession(String actionType, FriendUserDataItem userData, long msgHeadTime) {
        ImSession session = new ImSession();
        String content = "";
        // The session is keyed by the sender id and tagged with the payload's key id. msgHeadTime
        // is taken as milliseconds since the epoch by the Date constructor.
        session.setAccountId(userData.getSenderid());
        session.setTitle(userData.getSendername());
        session.setUrl(userData.getSenderhead());
        session.setAccountType(ImSession.ACCOUNTTYPE_USER);
        session.setTag(userData.getKeyid());
        session.setLastDate(new Date(msgHeadTime));
        switch (actionType) {
            //添加好友
            case "invite":
                session.setType(ImSession.TYPE_RECEIVE_ADDFRIEND);
                content = mContext.getString(R.string.tips_addfriend_receive);

                // The optional message is appended after a colon, for example the receive tip
                // followed by ":hello".
                if (userData.getMessage() != null && !userData.getMessage().isEmpty()) {
                    content += ":" + userData.getMessage();
                }

                break;
            //同意添加好友
            case "invitepass":
                session.setType(0);
                content = mContext.getString(R.string.tips_addfriend_pass);

                if (userData.getMessage() != null && !userData.getMessage().isEmpty()) {
                    content += ":" + userData.getMessage();
                }

                // Besides the session entry, an accepted request refreshes the contact list on a
                // non-UI thread.
                getImApplication().runOnNoUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImAccountManager.getInstance().updateContactList();
                    }
                });
                break;
            //拒绝好友后
            case "invitereject":
                session.setType(2);
                content = mContext.getString(R.string.tips_addfriend_reject);

                if (userData.getMessage() != null && !userData.getMessage().isEmpty()) {
                    content += ":" + userData.getMessage();
                }
                break;

        }
        // An unrecognized action type still updates the session with empty content and no type
        // set, raises the unread count and sends the action broadcast.
        session.setContent(content);

        updateSession(session, ADDCOUNT_TYPE_ADD_ONE, true);
    }


    public void updateSessions(List<SettingItem> list) {
        // A null or empty list does nothing. Only sessions already cached get the top flag from
        // each item's ChatSetting, and one broadcast follows if any changed.
        if(list != null && list.size() != 0) {
            boolean isChange = false;
            for (SettingItem item : list) {
                ImSession session = getSessionFromCache(item.getTargerId());
                ChatSetting setting = new ChatSetting(item);
                if(session != null) {
                    session.setTop(setting.isOnTop());

                    saveSession(session);
                    isChange = true;
                }
            }

            if(isChange) {
                sendSessionChangeBroadcast(null);
            }

        }
    }
}
