/*
 * Stores group notification records (join requests, invitations and replies) for the signed-in
 * account and keeps the group entry in the session list in step with them. Each query and insert
 * written here is scoped by the Parent column, which is set to the current account id, and results
 * are ordered newest RecordTime first. Incoming group actions enter through
 * updateGroupActionToSession(String, ...). That method turns each action into a GroupRecord with a
 * display message and passes it to the overload that saves it and raises the group session's
 * count. A successful save or any status change sends an INTENT_GROUPRECORD_CHANGE broadcast so
 * listeners can reload.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.GroupRecordDal;
import com.valdevio.im.dataFramework.model.GroupRecord;
import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dataFramework.model.list.GroupRecordList;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.MessageEntity.GroupUserDataItem;

import java.util.Date;

public class GroupRecordManager extends ManagerBase<GroupRecord> {

    /**
     * Created on the first getInstance call from the application context, then reused.
     */
    private static GroupRecordManager instance;
    public static GroupRecordManager getInstance() {
        if(instance==null){
            instance = new GroupRecordManager(AppManager.getContext());
        }
        return instance;
    }
    private GroupRecordManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<GroupRecord> createDal(Context context) {
        return new GroupRecordDal(context);
    }

    public GroupRecordList getMyList() {
        // Loads every record of the current account, newest first; the ordering is appended to the
        // where clause handed to the DAL.
        return (GroupRecordList) dal.getList("Parent=? order by RecordTime desc", new String[]{getCurrentAccountId()});
    }

    /**
     * Paged form of getMyList: start and size go to the DAL for the same account-scoped,
     * newest-first query.
     */
    public GroupRecordList getMyList(int start, int size){
        return (GroupRecordList)dal.getList("Parent=? order by RecordTime desc", new String[]{getCurrentAccountId()}, start, size);
    }

    /**
     * Newest record of the current account across all groups, not just one; clearByGrouId treats a
     * null result as no records left.
     */
    public GroupRecord getLastRecord() {
        return dal.get("Parent=? order by RecordTime desc", new String[]{getCurrentAccountId()});
    }

    /**
     * Parent is overwritten with the current account before saving, so any value the caller set is
     * replaced; the change broadcast goes out only when the base save reports success.
     */
    public boolean save(GroupRecord entity) {
        entity.setParent(getCurrentAccountId());
        boolean issaved = super.save(entity);
        if (issaved) {
            sendChangeBroadcast();
        }
        return issaved;
    }

    /**
     * Sets Status and Message on the record matched by MessageKeyId; the update result is ignored,
     * so the broadcast is sent even when no row matched.
     */
    public void updateStatus(String messagekeyid, int status, String message){
        ContentValues values = new ContentValues();
        values.put("Status", status);
        values.put("Message", message);
        dal.update(values, "MessageKeyId=?", new String[] { messagekeyid });
        sendChangeBroadcast();
    }

    /**
     * Same as the three-argument form, but Message is left untouched.
     */
    public void updateStatus(String messagekeyid, int status){
        ContentValues values = new ContentValues();
        values.put("Status", status);
        dal.update(values, "MessageKeyId=?", new String[] { messagekeyid });
        sendChangeBroadcast();
    }

    private void sendChangeBroadcast(){
        Intent intent = new Intent("com.valdevio.im.INTENT_GROUPRECORD_CHANGE");
        BroadcastHelper.sendOrdereBroadcast(mContext, intent);
    }

    /**
     * Deletes this account's records for one group, then repairs the group session if it currently
     * points at that group. The session takes the newest remaining record of any group as its
     * content, or is deleted when none remain. groupId must not be null because equals is called
     * on it.
     */
    public void clearByGrouId(String groupId){
        dal.delete("Parent=? and GroupId=?",new String[] {getCurrentAccountId(), groupId});
        ImSessionManager sessionManager = ImSessionManager.getInstance();
        // The group session is read only from the session cache under its fixed id; if it is not
        // cached, nothing beyond the delete happens.
        ImSession session = sessionManager.getSessionFromCache("00000000003");
        if(session !=null && groupId.equals(session.getTag())){
            GroupRecord lastItem = getLastRecord();
            if(lastItem!=null){
                session.setContent(lastItem.getMessage());
                // NO_ADD and false are passed because only the preview text changes here, not the
                // unread state.
                sessionManager.updateSession(session,ImSessionManager.ADDCOUNT_TYPE_NO_ADD,false);
            }else{
                ImSessionManager.getInstance().deleteSession("00000000003");
            }
        }
    }

    /**
     * Builds a GroupRecord from pushed group data. The key, group, sender and the given
     * millisecond timestamp are copied, then the action string picks the record type, an optional
     * status and a localized message. An action not listed leaves type and status at the record's
     * defaults and the message empty. The record is then saved and shown in the group session with
     * tips on.
     */
    public void updateGroupActionToSession(String action, final GroupUserDataItem data, long now) {
        GroupRecord record = new GroupRecord();
        String message = "";
        record.setMessageKeyId(data.getKeyId());
        record.setGroupId(data.getGroupId());
        record.setSenderId(data.getSendId());
        record.setRecordTime(new Date(now));
        switch (action){
            case "applygroup":
                record.setType(GroupRecord.TYPE_GROUP_FROM_APPLY);
                message = mContext.getString(R.string.group_message_action_apply,data.getSenderName());
                break;
            case "groupinvite":
                record.setType(GroupRecord.TYPE_GROUP_FROM_INVITE_ADMIN);
                message = mContext.getString(R.string.group_message_action_invite,data.getSenderName());
                break;
            case "invitemyfriends":
                record.setType(GroupRecord.TYPE_GROUP_FROM_INVITE);
                message = mContext.getString(R.string.group_message_action_invite,data.getSenderName());
                break;
            case "rejectinvite":
                // The reply and confirmation actions from here down are stored with a status set.
                // The three request actions above set no status and keep the record's default.
                record.setType(GroupRecord.TYPE_GROUP_NORNAL);
                record.setStatus(GroupRecord.STATUS_DONE);
                message = mContext.getString(R.string.group_message_action_invite_reject, data.getSenderName());
                break;
            case "groupconfirm":
                record.setType(GroupRecord.TYPE_GROUP_NORNAL);
                record.setStatus(GroupRecord.STATUS_DONE);
                message = mContext.getString(R.string.group_message_action_apply_past, "");
                // Membership changed, so the group list is refreshed on a worker thread; the
                // record is saved without waiting for that refresh.
                getImApplication().runOnNoUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImGroupManager.getInstance().updateGroupList();
                    }
                });
                break;
            case "groupreject":
                record.setType(GroupRecord.TYPE_GROUP_NORNAL);
                record.setStatus(GroupRecord.STATUS_DONE);
                message = mContext.getString(R.string.group_message_action_apply_reject);
                break;
            case "agreeinvitation":
                record.setType(GroupRecord.TYPE_GROUP_NORNAL);
                record.setStatus(GroupRecord.STATUS_DONE);
                message = mContext.getString(R.string.group_message_action_invite_past, data.getSenderName());
                break;
            case "groupautojoin":
                record.setType(GroupRecord.TYPE_GROUP_NORNAL);
                // Auto-join is stored as STATUS_GO rather than STATUS_DONE, and it also triggers
                // the group list refresh.
                record.setStatus(GroupRecord.STATUS_GO);
                message = mContext.getString(R.string.group_message_action_auto_join);
                getImApplication().runOnNoUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImGroupManager.getInstance().updateGroupList();
                    }
                });
                break;
        }
        // Appends the sender's own text after a colon when the action produced a message, e.g.
        // message A applied plus text hi gives A applied:hi. When the message is empty because the
        // action was unknown, the text is used alone.
        if(data.getMessage()!=null && !data.getMessage().isEmpty()){
            if(message.length()>0) {
                message = message + ":" + data.getMessage();
            }else{
                message=message + data.getMessage();
            }
        }
        record.setMessage(message);
        // The same text is stored in the record and used as the session preview.
        updateGroupActionToSession(record,message,true);
    }

    /**
     * Saves the record, which stamps the current account and broadcasts. Then it updates the group
     * session with this message, the record time and the group id as tag, raising its count by
     * one. isSendTips is passed straight through to the session manager.
     */
    public void updateGroupActionToSession(GroupRecord record, String sessionMessage, boolean isSendTips){
        save(record);
        ImSession session = ImSession.createGroupSession();
        session.setContent(sessionMessage);
        session.setLastDate(record.getRecordTime());
        session.setTag(record.getGroupId());
        ImSessionManager.getInstance().updateSession(session,ImSessionManager.ADDCOUNT_TYPE_ADD_ONE,isSendTips);
    }
}
