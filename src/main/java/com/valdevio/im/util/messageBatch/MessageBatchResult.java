/*
 * Collects what one pass over a batch of ECMessage objects produced: flags for changed friend,
 * group or organisation data, session updates keyed by session id, lists of organisation, friend
 * and group records, and a set of broadcast intent strings. Every collection except messageList is
 * created empty in the constructor, so those getters do not return null. addSession merges
 * repeated updates so that each session id keeps one entry, holding the accumulated message count.
 */
package com.valdevio.im.util.messageBatch;

import com.valdevio.im.dataFramework.model.AddFriendRecord;
import com.valdevio.im.dataFramework.model.GroupRecord;
import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dataFramework.model.OrgzationRecord;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 批处理之后返回的结果
 */
public class MessageBatchResult {
    private List<ECMessage> messageList;
    private boolean updateFriend = false;
    private boolean updateGroup = false;
    private boolean updateOrg = false;
    private HashMap<String,ImSession> updateSission;
    private List<OrgzationRecord> orgzationRecords;
    private List<AddFriendRecord> addFriendRecords;
    private List<GroupRecord> groupRecords;

    /**
     * As a HashSet, it keeps an intent added twice only once and does not preserve insertion
     * order.
     */
    private HashSet<String> sendBroadcastList;

    public MessageBatchResult(List<ECMessage> messageList) {
        this.messageList = messageList;
        this.updateSission = new HashMap<>();
        this.orgzationRecords = new ArrayList<>();
        this.addFriendRecords = new ArrayList<>();
        this.groupRecords = new ArrayList<>();
        sendBroadcastList = new HashSet<>();
    }

    public boolean isUpdateFriend() {
        return updateFriend;
    }

    public void setUpdateFriend(boolean updateFriend) {
        this.updateFriend = updateFriend;
    }

    public boolean isUpdateGroup() {
        return updateGroup;
    }

    public void setUpdateGroup(boolean updateGroup) {
        this.updateGroup = updateGroup;
    }

    public boolean isUpdateOrg() {
        return updateOrg;
    }

    public void setUpdateOrg(boolean updateOrg) {
        this.updateOrg = updateOrg;
    }

    public HashMap<String,ImSession> getUpdateSission() {
        return updateSission;
    }

    /**
     * Mutates the item passed in. For an existing count of 3: ADD_ONE gives 4, ADD_INPUT with an
     * item count of 2 gives 5, and NO_ADD keeps 3. Clear and delete replace the entry without
     * merging. Any other type, or a session id not seen yet, keeps the item's own count.
     */
    public void addSession(ImSession item){
        if(item.getAddCountType() == ImSession.ADDCOUNT_TYPE_CLEAR || item.getAddCountType() == ImSession.ADDCOUNT_TYPE_DELETE){//这两种类型直接覆盖已有会话，不合并计数
            updateSission.put(item.getSessionId(),item);
        }else{
            ImSession oldSession = updateSission.get(item.getSessionId());
            if(oldSession!=null){
                if(item.getAddCountType() == ImSession.ADDCOUNT_TYPE_ADD_ONE){
                    item.setMessageCount(oldSession.getMessageCount() + 1);
                }else if(item.getAddCountType() == ImSession.ADDCOUNT_TYPE_ADD_INPUT){
                    item.setMessageCount(oldSession.getMessageCount() + item.getMessageCount());
                }else if(item.getAddCountType() == ImSession.ADDCOUNT_TYPE_NO_ADD){
                    item.setMessageCount(oldSession.getMessageCount());
                }
            }
            // The newest item replaces the old one, so every field other than the merged count
            // comes from the latest update.
            updateSission.put(item.getSessionId(),item);
        }
    }

    public List<OrgzationRecord> getOrgzationRecords() {
        return orgzationRecords;
    }

    public void addOrgzationRecord(OrgzationRecord item){
        this.orgzationRecords.add(item);
    }

    public List<AddFriendRecord> getAddFriendRecords() {
        return addFriendRecords;
    }

    public void addFriendRecord(AddFriendRecord item){
        this.addFriendRecords.add(item);
    }

    public List<GroupRecord> getGroupRecords() {
        return groupRecords;
    }

    public void addGroupRecord(GroupRecord item){
        this.groupRecords.add(item);
    }

    public List<ECMessage> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<ECMessage> messageList) {
        this.messageList = messageList;
    }

    public HashSet<String> getSendBroadcastList() {
        return sendBroadcastList;
    }

    /**
     * Duplicate intent strings are collapsed by the set.
     */
    public void addSendBroadcase(String intent){
        sendBroadcastList.add(intent);
    }
}
