/*
 * Turns the action string carried in a message's user data into local effects for friend, group,
 * organisation and system notices. readCustomAction handles one payload immediately: it writes
 * sessions, records and tips through the data managers and sends broadcasts, wrapping most of that
 * work in Runnables passed to imApplication.runOnThead. batchReadCustomAction instead walks a list
 * of ECMessage objects and uses setFriendAction and setGroupAction to queue sessions, records,
 * broadcasts and refresh flags into a MessageBatchResult, which the caller then applies. Both
 * paths parse the payload with UserDataItem and branch on its action. The private build methods
 * format session text from string resources followed by the payload's own message.
 */
package com.valdevio.im.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valdevio.im.AppManager;
import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.AddFriendRecordManager;
import com.valdevio.im.dataFramework.manager.GroupRecordManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.manager.MessageRecordManager;
import com.valdevio.im.dataFramework.manager.MessageTipsManager;
import com.valdevio.im.dataFramework.manager.OrgzationRecordManager;
import com.valdevio.im.dataFramework.model.AddFriendRecord;
import com.valdevio.im.dataFramework.model.GroupRecord;
import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dataFramework.model.MessageRecord;
import com.valdevio.im.dataFramework.model.MessageTips;
import com.valdevio.im.dataFramework.model.OrgzationRecord;
import com.valdevio.im.util.MessageEntity.FriendUserDataItem;
import com.valdevio.im.util.MessageEntity.GroupUserDataItem;
import com.valdevio.im.util.MessageEntity.OrgUserDataItem;
import com.valdevio.im.util.MessageEntity.RelationCheckDataItem;
import com.valdevio.im.util.MessageEntity.UserDataItem;
import com.valdevio.im.util.MessageEntity.systemMessage.DefaultMessageItem;
import com.valdevio.im.util.MessageEntity.systemMessage.ProductMessageItem;
import com.valdevio.im.util.MessageEntity.systemMessage.SocialMessageItem;
import com.valdevio.im.util.MessageEntity.systemMessage.SystemMessageItem;
import com.valdevio.im.util.messageBatch.MessageBatchResult;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ActionMessageUtil {

    private static String TAG = "ActionMessageUtil";
    /**
     * Holds the application context rather than the caller's, so the singleton keeps no activity
     * alive and can resolve string resources at any time.
     */
    private Context context;
    private static ActionMessageUtil instance = null;
    /**
     * The application context cast to ImApplication; construction throws ClassCastException if the
     * application object is of any other class.
     */
    private ImApplication imApplication;

    /**
     * Creates the single instance on the first call, using AppManager.getContext(); every later
     * call returns that same object.
     */
    public static ActionMessageUtil getInstance() {
        if (instance == null) {
            instance = new ActionMessageUtil(AppManager.getContext());
        }
        return instance;
    }

    private ActionMessageUtil(Context context) {
        this.context = context.getApplicationContext();
        imApplication = (ImApplication) context.getApplicationContext();
    }

    /**
     * 读取消息的Extra 扩展内容
     *
     * @param msgs
     * @return
     */

    public MessageBatchResult batchReadCustomAction(List<ECMessage> msgs) {
        // The result is created before any checks, so a null or empty list still returns a
        // non-null result with nothing queued.
        MessageBatchResult result = new MessageBatchResult(msgs);
        if (msgs == null || msgs.size() == 0) return result;
        ECMessage item = null;
        for (int i = 0; i < msgs.size(); i++) {
            item = msgs.get(i);
            // A message without user data carries no action, so it stays in the list untouched.
            if (TextUtils.isEmpty(item.getUserData())) continue;
            UserDataItem tempDateItem = new UserDataItem(item.getUserData());
            // Every payload is offered to both handlers. The return value of setFriendAction is
            // ignored, so friend-action messages stay in the list; only a payload for which
            // setGroupAction returns true is removed.
            setFriendAction(tempDateItem, item.getMsgTime(), result);
            if (setGroupAction(tempDateItem, item.getMsgTime(), result)) {
                // Removing at i shifts later items left, so i is decremented to revisit the slot.
                // For [a, b, c] where b is a group action, b is removed at i = 1, i drops to 0,
                // the loop raises it back to 1, and c is read next. The caller's list is changed
                // in place.
                msgs.remove(i);
                i--;
            }
        }
        return result;
    }


    /**
     * Applies one payload at once and returns true when its action is recognised. It returns false
     * for null or empty input, for "changeowner" and for unknown actions. time is passed to new
     * Date(time), so it is read as milliseconds since the epoch.
     */
    public boolean readCustomAction(String userData, long time) {
        boolean res = false;
        if (userData == null || userData.isEmpty())
            return res;

        // UserDataItem parses the payload once; each branch then fills its own typed item from it
        // through getUserData.
        final UserDataItem userDataItem = new UserDataItem(userData);
        final String action = userDataItem.getAction();


        // Kick-off and dismiss are only acknowledged here: the method returns true and makes no
        // local change.
        if ("kickoff".equals(action) || "dismiss".equals(action)) {
            res = true;
            //被群组踢出 和 解散群
        } else if ("ownerkickoff".equals(action)) {
            LogUtil.d(TAG, "ACTION_GROUP_OWNERKICKOFF");
            //群主踢出 成员
            res = true;
            // Only the group id from the payload is used, passed with 0 to
            // dismissMessageObservable. The observable is subscribed with no handlers, so nothing
            // here reacts to its result or its errors.
            final GroupUserDataItem groupUserDataItem = new GroupUserDataItem();
            userDataItem.getUserData(groupUserDataItem);
            ImGroupManager.getInstance().dismissMessageObservable(groupUserDataItem.getGroupId(), 0).subscribe();
        } else if ("changeowner".equals(action)) {
            //群主变更
            LogUtil.d(TAG, "ACTION_GROUP_CHANGEOWNER");
            final GroupUserDataItem groupUserDataItem = new GroupUserDataItem();
            userDataItem.getUserData(groupUserDataItem);
            // Sent as an unordered broadcast with a null permission, so every receiver registered
            // for this action gets it. Receivers must read the group id under the extra key
            // "griupId", spelled as it stands.
            Intent intent = new Intent("com.valdevio.im.INTENT_GROUP_MEMBER_CHANGE");
            intent.putExtra("griupId", groupUserDataItem.getGroupId());
            context.sendBroadcast(intent, null);
        } else if ("applygroup".equals(action) || "groupinvite".equals(action) || "invitemyfriends".equals(action)
                || "rejectinvite".equals(action) || "groupconfirm".equals(action) || "groupreject".equals(action)
                || "agreeinvitation".equals(action) || "groupautojoin".equals(action)) {
            res = true;
            // Payload fields are parsed on the calling thread and only the session update goes
            // into the Runnable. action, the item and time must be effectively final for the
            // anonymous class to capture them.
            final GroupUserDataItem groupUserDataItem = new GroupUserDataItem();
            userDataItem.getUserData(groupUserDataItem);
            imApplication.runOnThead(new Runnable() {
                @Override
                public void run() {
                    GroupRecordManager.getInstance().updateGroupActionToSession(action, groupUserDataItem, time);
                }
            });
        } else if ("deletefriend".equals(action)) {
            final FriendUserDataItem friendUserDataItem = new FriendUserDataItem();
            userDataItem.getUserData(friendUserDataItem);
            imApplication.runOnThead(new Runnable() {
                @Override
                public void run() {
                    // These three calls run in sequence inside one Runnable, so the account-delete
                    // broadcast goes out only after the session delete and the contact-list update
                    // calls have returned.
                    ImSessionManager.getInstance().deleteSession(friendUserDataItem.getSenderid());
                    ImAccountManager.getInstance().updateContactList();
                    sendBroadcast("com.valdevio.im.INTENT_ACCOUNT_DELETE");
                }
            });
            res = true;
        } else if ("invite".equals(action) || "invitepass".equals(action) || "invitereject".equals(action)
                || "deletefriend".equals(action)) {
            final FriendUserDataItem friendUserDataItem = new FriendUserDataItem();
            userDataItem.getUserData(friendUserDataItem);
            imApplication.runOnThead(new Runnable() {
                @Override
                public void run() {
                    // Every friend action in this branch updates the sender's session. Only
                    // "invite" also saves an add-friend record, keyed by the payload's key id and
                    // marked STATUS_UNDO.
                    ImSessionManager.getInstance().updateFriendActionToSession(action, friendUserDataItem, time);
                    if ("invite".equals(action)) {
                        AddFriendRecord record = new AddFriendRecord();
                        record.setKeyId(friendUserDataItem.getKeyid());
                        record.setMessage(friendUserDataItem.getMessage());
                        record.setSenderId(friendUserDataItem.getSenderid());
                        record.setStatus(AddFriendRecord.STATUS_UNDO);
                        record.setRecordTime(new Date(time));
                        AddFriendRecordManager.getInstance().save(record);
                    }
                }
            });
            res = true;
        } else if ("orgApplyPass".equals(action) || "orgApplyReject".equals(action)
                || "orgAutoJoin".equals(action) || "orgApplyJoin".equals(action)) {

            // orgApplyReject is matched by this branch, so the method returns true, but the
            // Runnable has no case for it and writes nothing.
            final OrgUserDataItem orgUserDataItem = new OrgUserDataItem();
            userDataItem.getUserData(orgUserDataItem);
            imApplication.runOnThead(new Runnable() {
                @Override
                public void run() {
                    if ("orgApplyPass".equals(action)) {
                        String message = context.getString(R.string.tips_org_apply_pass);
                        ImSession session = ImSession.createOrgSession();
                        session.setContent(message);
                        session.setType(ImSession.TYPE_ORG_RECORD);
                        session.setIconRes(R.drawable.default_group);
                        // The org session's content is replaced by the tip, and
                        // ADDCOUNT_TYPE_ADD_ONE raises its count by one.
                        ImSessionManager.getInstance().updateSession(session, ImSessionManager.ADDCOUNT_TYPE_ADD_ONE, true);

                        OrgzationRecord orgzationRecord = new OrgzationRecord();
                        // Each call stores a new record under a random UUID, so the same payload
                        // delivered twice yields two records.
                        orgzationRecord.setKeyId(UUID.randomUUID().toString());
                        orgzationRecord.setSenderId(orgUserDataItem.getSenderid());
                        orgzationRecord.setMessage(message);
                        orgzationRecord.setStatus(OrgzationRecord.STATUS_DONE);
                        OrgzationRecordManager.getInstance().save(orgzationRecord);

                    } else if ("orgAutoJoin".equals(action)) {
                        String message = context.getString(R.string.tips_org_auto_join);
                        ImSession session = ImSession.createOrgSession();
                        session.setContent(message);
                        session.setType(ImSession.TYPE_ORG_RECORD);
                        session.setIconRes(R.drawable.default_org);
                        ImSessionManager.getInstance().updateSession(session, ImSessionManager.ADDCOUNT_TYPE_ADD_ONE, true);

                        OrgzationRecord orgzationRecord = new OrgzationRecord();
                        orgzationRecord.setKeyId(UUID.randomUUID().toString());
                        orgzationRecord.setSenderId(orgUserDataItem.getSenderid());
                        orgzationRecord.setMessage(message);
                        orgzationRecord.setStatus(OrgzationRecord.STATUS_DONE);
                        OrgzationRecordManager.getInstance().save(orgzationRecord);

                    } else if ("orgApplyJoin".equals(action)) {
                        // The applicant's user name is formatted into the tip. Unlike the other
                        // two cases, the record is saved as TYPE_APPLY_JOIN with STATUS_UNDO, and
                        // the payload message is kept as its contact field.
                        String message = context.getString(R.string.tips_org_apply_join, orgUserDataItem.getUserName());
                        ImSession session = ImSession.createOrgSession();
                        session.setContent(message);
                        session.setType(ImSession.TYPE_ORG_RECORD);
                        session.setIconRes(R.drawable.default_org);
                        ImSessionManager.getInstance().updateSession(session, ImSessionManager.ADDCOUNT_TYPE_ADD_ONE, true);

                        OrgzationRecord orgzationRecord = new OrgzationRecord();
                        orgzationRecord.setKeyId(UUID.randomUUID().toString());
                        orgzationRecord.setSenderId(orgUserDataItem.getSenderid());
                        orgzationRecord.setType(OrgzationRecord.TYPE_APPLY_JOIN);
                        orgzationRecord.setMessage(message);
                        orgzationRecord.setContact(orgUserDataItem.getMessage());
                        orgzationRecord.setStatus(OrgzationRecord.STATUS_UNDO);
                        OrgzationRecordManager.getInstance().save(orgzationRecord);
                    }
                }
            });
            res = true;
        } else if ("RelationCheck".equals(action)) {
            // Unlike the org branches, the record key comes from the payload's key id, so a
            // repeated notice reuses the same key; what save does with an existing key is decided
            // by OrgzationRecordManager.
            final RelationCheckDataItem relationCheckDataItem = new RelationCheckDataItem();
            userDataItem.getUserData(relationCheckDataItem);
            imApplication.runOnThead(new Runnable() {
                @Override
                public void run() {
                    String message = context.getString(R.string.tips_organization_record_authentication, relationCheckDataItem.getFromName());
                    ImSession session = ImSession.createOrgSession();
                    session.setContent(message);
                    session.setType(ImSession.TYPE_ORG_RECORD);
                    session.setIconRes(R.drawable.default_group);
                    ImSessionManager.getInstance().updateSession(session, ImSessionManager.ADDCOUNT_TYPE_ADD_ONE, true);


                    OrgzationRecord orgzationRecord = new OrgzationRecord();
                    orgzationRecord.setKeyId(relationCheckDataItem.getKeyId());
                    orgzationRecord.setSenderId(relationCheckDataItem.getFromId());
                    orgzationRecord.setMessage(message);
                    orgzationRecord.setType(2);
                    orgzationRecord.setIcon(relationCheckDataItem.getFromIcon());
                    orgzationRecord.setName(relationCheckDataItem.getFromName());
                    orgzationRecord.setIsMain(relationCheckDataItem.getIsMain());
                    orgzationRecord.setContact(relationCheckDataItem.getContact());
                    orgzationRecord.setIsMobile(relationCheckDataItem.getIsMobile());
                    OrgzationRecordManager.getInstance().save(orgzationRecord);
                }
            });

            res = true;
        } else if ("SystemMessage".equals(action)) {
            // readItem picks the item from the payload data. Each cast below assumes readItem
            // returned the subclass that matches the type string; a different class throws
            // ClassCastException.
            SystemMessageItem mitem = SystemMessageItem.readItem(userDataItem.getData());
            LogUtil.d(TAG, "ACTION_SYSTEM_MESSAGE:" + mitem.getType());
            if ("ProductComment".equals(mitem.getType())) {
                ProductMessageItem productMessageItem = (ProductMessageItem) mitem;
                if (productMessageItem != null) {
                    // A product comment produces one tip with count 1 for that product id, and the
                    // raw payload string is kept as its tag.
                    MessageTips tips = new MessageTips();
                    tips.setTargetId(productMessageItem.getProductId());
                    tips.setTipsCount(1);
                    tips.setType(MessageTips.TYPE_PRODUCT_COMMENT);
                    tips.setTag(userDataItem.GetDataString());
                    MessageTipsManager.getInstance().save(tips);
                }
            } else if ("Activity".equals(mitem.getType())) {
                DefaultMessageItem defaultMessageItem = (DefaultMessageItem) mitem;
                if (defaultMessageItem != null) {

                    // Activity and Meeting differ only in sub type and tip string. The record is
                    // saved first, then the shared message-record session's count is raised by
                    // one.
                    MessageRecord record = new MessageRecord();

                    record.setTargetId(defaultMessageItem.getTargetId());
                    record.setSenderId(defaultMessageItem.getSenderId());
                    record.setTargetName(defaultMessageItem.getTargetName());
                    record.setSenderName(defaultMessageItem.getSenderName());

                    record.setType(MessageRecord.TYPE_SYSTEM);
                    record.setSubType(MessageRecord.SUB_TYPE_ACTIVITY);
                    MessageRecordManager.getInstance().save(record);
                    String message = context.getString(R.string.tips_activity);
                    ImSession session = ImSession.createMsgRecordSession();
                    session.setContent(message);
                    session.setType(ImSession.TYPE_ORG_MSGRECORD);
                    session.setIconRes(R.drawable.icon_org_session);
                    ImSessionManager.getInstance().updateSession(session, ImSessionManager.ADDCOUNT_TYPE_ADD_ONE, true);
                }
            } else if ("Meeting".equals(mitem.getType())) {
                DefaultMessageItem defaultMessageItem = (DefaultMessageItem) mitem;
                if (defaultMessageItem != null) {
                    MessageRecord record = new MessageRecord();

                    record.setTargetId(defaultMessageItem.getTargetId());
                    record.setSenderId(defaultMessageItem.getSenderId());
                    record.setTargetName(defaultMessageItem.getTargetName());
                    record.setSenderName(defaultMessageItem.getSenderName());

                    record.setType(MessageRecord.TYPE_SYSTEM);
                    record.setSubType(MessageRecord.SUB_TYPE_MEETING);
                    MessageRecordManager.getInstance().save(record);
                    String message = context.getString(R.string.tips_meeting);
                    ImSession session = ImSession.createMsgRecordSession();
                    session.setContent(message);
                    session.setType(ImSession.TYPE_ORG_MSGRECORD);
                    session.setIconRes(R.drawable.icon_org_session);
                    ImSessionManager.getInstance().updateSession(session, ImSessionManager.ADDCOUNT_TYPE_ADD_ONE, true);
                }
            } else if ("MainTopic".equals(mitem.getType())) {
                SocialMessageItem socialMessageItem = (SocialMessageItem) mitem;
                if (socialMessageItem != null) {
                    // A topic comment tip is keyed by the social id, with the topic id stored as
                    // its parent.
                    MessageTips tips = new MessageTips();
                    tips.setTargetId(socialMessageItem.getSocialId());
                    tips.setTargetParentId(socialMessageItem.getTopicId());
                    tips.setTipsCount(1);
                    tips.setType(MessageTips.TYPE_SOCIAL_COMMENT);
                    tips.setTag(userDataItem.GetDataString());
                    MessageTipsManager.getInstance().save(tips);
                }
            }
            // Every SystemMessage returns true, including a type that none of the branches above
            // matches.
            res = true;
        }
        return res;
    }

    /**
     * 广播
     *
     * @param action
     */
    public void sendBroadcast(String action) {
        // Sent as an ordered broadcast through BroadcastHelper, unlike the plain broadcast used
        // for changeowner.
        Intent intent = new Intent(action);
        BroadcastHelper.sendOrdereBroadcast(context, intent);
    }

    /**
     * Batch counterpart of the group branches of readCustomAction. It writes nothing itself and
     * only queues into result. It returns true for exactly the ten actions the batch loop removes
     * from its message list.
     */
    public boolean setGroupAction(UserDataItem parentItem, long time, MessageBatchResult result) {
        boolean returnRes = false;
        String action = parentItem.getAction();
        if ("kickoff".equals(action) || "dismiss".equals(action)) {
            returnRes = true;
            //被群组踢出 和 解散群
            GroupUserDataItem data = new GroupUserDataItem();
            parentItem.getUserData(data);
            // A bare session holding only the group id and the delete count type tells the batch
            // consumer to remove that group's session.
            ImSession session = new ImSession();
            session.setAccountId(data.getGroupId());
            session.setAddCountType(ImSession.ADDCOUNT_TYPE_DELETE);
            result.addSession(session);
            result.setUpdateGroup(true);
            result.addSendBroadcase("com.valdevio.im.INTENT_GROUP_KILLOF");
        } else if ("applygroup".equals(action) || "groupinvite".equals(action) || "invitemyfriends".equals(action)
                || "rejectinvite".equals(action) || "groupconfirm".equals(action) || "groupreject".equals(action)
                || "agreeinvitation".equals(action) || "groupautojoin".equals(action)) {
            returnRes = true;
            GroupUserDataItem data = new GroupUserDataItem();
            parentItem.getUserData(data);
            // Called with the sender's id before the session is built; its return value is not
            // used here.
            ImAccountManager.getInstance().getAccountShortTime(data.getSendId());
            ImSession session = buildGroupActionSession(action, data, time);
            // The record's message is the session's formatted content, so both show the same text;
            // groupconfirm is the only action here that also sets the group-refresh flag.
            GroupRecord record = buildGroupRecord(action, data, time, session.getContent());
            result.addGroupRecord(record);
            result.addSession(session);
            if ("groupconfirm".equals(action)) {
                result.setUpdateGroup(true);
            }
        }
        return returnRes;
    }

    /**
     * Builds a group session dated at the message time. Its content is a resource string chosen by
     * action, followed by the payload message. It is called only with the eight actions
     * setGroupAction accepts, so one case always sets the base text.
     */
    private ImSession buildGroupActionSession(String action, GroupUserDataItem data, long time) {
        ImSession session = ImSession.createGroupSession();
        session.setLastDate(new Date(time));
        String message = "";
        switch (action) {
            case "applygroup":
                //apply
                //申请加入群
                message = context.getString(R.string.group_message_action_apply, data.getSenderName());
                break;
            case "groupinvite":
                //invite
                //邀请入群[成员管理员]
                message = context.getString(R.string.group_message_action_invite, data.getSenderName());
                break;
            case "invitemyfriends":
                //invite
                //邀请入群[群主]
                message = context.getString(R.string.group_message_action_invite, data.getSenderName());
                break;
            case "rejectinvite":
                //invitereject
                //审批邀请消息
                message = context.getString(R.string.group_message_action_invite_reject, data.getSenderName());
                break;
            // groupconfirm passes an empty string as the format argument instead of a sender name,
            // and groupautojoin below does the same.
            case "groupconfirm":
                //groupconfirm
                //群申请通过
                message = context.getString(R.string.group_message_action_apply_past, "");
                break;
            case "groupautojoin":
                //groupautojoin
                //开放群组无需验证，成员加入成功
                message = context.getString(R.string.group_message_action_auto_join, "");
                break;
            case "groupreject":
                //groupreject
                //群申请拒绝
                message = context.getString(R.string.group_message_action_apply_reject);
                break;
            case "agreeinvitation":
                //agreeinvitation
                //邀请入群
                message = context.getString(R.string.group_message_action_invite_past, data.getSenderName());
                break;

        }
        // A null or empty payload message leaves the base text as it is. Otherwise the message is
        // appended after a colon: base "A applied" with message "hi" gives "A applied:hi", and an
        // empty base gives just "hi".
        if (data.getMessage() == null || data.getMessage().isEmpty()) {

        } else {
            if (message.length() > 0) {
                message = message + ":" + data.getMessage();
            } else {
                message = data.getMessage();
            }
        }
        session.setContent(message);
        return session;
    }

    /**
     * Builds the stored record keyed by the payload key id, group id and sender id. applygroup,
     * groupinvite and invitemyfriends each get their own type and leave status at the GroupRecord
     * default. The other five actions are TYPE_GROUP_NORNAL and marked STATUS_DONE.
     */
    private GroupRecord buildGroupRecord(String action, GroupUserDataItem data, long time, String message) {
        GroupRecord record = new GroupRecord();
        record.setMessageKeyId(data.getKeyId());
        record.setGroupId(data.getGroupId());
        record.setSenderId(data.getSendId());
        record.setRecordTime(new Date(time));
        switch (action) {
            case "applygroup":
                //apply
                record.setType(GroupRecord.TYPE_GROUP_FROM_APPLY);
                break;
            case "groupinvite":
                //invite
                record.setType(GroupRecord.TYPE_GROUP_FROM_INVITE_ADMIN);
                break;
            case "invitemyfriends":
                //invite
                record.setType(GroupRecord.TYPE_GROUP_FROM_INVITE);
                break;
            case "rejectinvite":
                //invitereject
                record.setType(GroupRecord.TYPE_GROUP_NORNAL);
                record.setStatus(GroupRecord.STATUS_DONE);
                break;
            case "groupconfirm":
                //apply
                record.setType(GroupRecord.TYPE_GROUP_NORNAL);
                record.setStatus(GroupRecord.STATUS_DONE);
                break;
            case "groupreject":
                //apply
                record.setType(GroupRecord.TYPE_GROUP_NORNAL);
                record.setStatus(GroupRecord.STATUS_DONE);
                break;
            case "agreeinvitation":
                //invite
                record.setType(GroupRecord.TYPE_GROUP_NORNAL);
                record.setStatus(GroupRecord.STATUS_DONE);
                break;
            case "groupautojoin":
                //invite
                record.setType(GroupRecord.TYPE_GROUP_NORNAL);
                record.setStatus(GroupRecord.STATUS_DONE);
                break;
        }
        record.setMessage(message);
        return record;
    }

    /**
     * Batch counterpart of the friend branches of readCustomAction: it queues into result instead
     * of writing. For deletefriend it queues a bare delete session for the sender, the
     * friend-refresh flag and the account-delete broadcast.
     */
    public boolean setFriendAction(UserDataItem parentItem, long time, MessageBatchResult result) {
        boolean returnRes = false;
        String action = parentItem.getAction();
        if ("deletefriend".equals(action)) {
            returnRes = true;
            FriendUserDataItem friendUserDataItem = new FriendUserDataItem();
            parentItem.getUserData(friendUserDataItem);
            ImSession session = new ImSession();
            session.setAccountId(friendUserDataItem.getSenderid());
            session.setAddCountType(ImSession.ADDCOUNT_TYPE_DELETE);
            result.addSession(session);
            result.setUpdateFriend(true);
            result.addSendBroadcase("com.valdevio.im.INTENT_ACCOUNT_DELETE");
        } else if ("invite".equals(action) || "invitepass".equals(action) || "invitereject".equals(action)
                || "deletefriend".equals(action)) {
            returnRes = true;
            FriendUserDataItem data = new FriendUserDataItem();
            parentItem.getUserData(data);
            // The session is queued for all three actions, but only invitepass sets the
            // friend-refresh flag.
            ImSession session = buildFriendActionSession(action, data, time);
            result.addSession(session);
            if ("invitepass".equals(action)) {
                result.setUpdateFriend(true);
            }
            // As in readCustomAction, a status-0 record is queued only for "invite".
            if ("invite".equals(action)) {
                AddFriendRecord record = new AddFriendRecord();
                record.setKeyId(data.getKeyid());
                record.setMessage(data.getMessage());
                record.setSenderId(data.getSenderid());
                record.setStatus(AddFriendRecord.STATUS_UNDO);
                record.setRecordTime(new Date(time));
                result.addFriendRecord(record);
            }
        }
        return returnRes;
    }

    /**
     * Fills a user-account session for the sender, tagged with the payload key id and dated at the
     * message time. action picks the session type and the tip text, and a non-empty payload
     * message is appended after a colon, as in buildGroupActionSession.
     */
    private ImSession buildFriendActionSession(String action, FriendUserDataItem data, long time) {
        ImSession session = new ImSession();
        String message = "";
        session.setAccountId(data.getSenderid());
        session.setTitle(data.getSendername());
        session.setUrl(data.getSenderhead());
        session.setAccountType(ImSession.ACCOUNTTYPE_USER);
        session.setTag(data.getKeyid());
        session.setLastDate(new Date(time));
        switch (action) {
            case "invite":
                session.setType(ImSession.TYPE_RECEIVE_ADDFRIEND);
                message = context.getString(R.string.tips_addfriend_receive);
                if (data.getMessage() != null && !data.getMessage().isEmpty()) {
                    message = message + ":" + data.getMessage();
                }
                break;
            case "invitepass":
                session.setType(0);
                message = context.getString(R.string.tips_addfriend_pass);
                if (data.getMessage() != null && !data.getMessage().isEmpty()) {
                    message = message + ":" + data.getMessage();
                }
                break;
            case "invitereject":
                session.setType(2);
                message = context.getString(R.string.tips_addfriend_reject);
                if (data.getMessage() != null && !data.getMessage().isEmpty()) {
                    message = message + ":" + data.getMessage();
                }
                break;
        }
        session.setContent(message);
        return session;
    }
}
