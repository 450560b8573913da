/*
 * Keeps group data for the current account in three layers: an in-memory cache (imCache), the
 * local database through ImGroupDal, and the group web service. Lookups try the cache first, then
 * disk, then the server. Disk hits are added to the cache, and server results are saved to disk
 * after their member role is taken from GroupRelationManager. Refreshing the group list saves both
 * the groups and their relations, clears the cache and sends a group-change broadcast. The RxJava
 * observables run work on the io scheduler, update group records and sessions when a server call
 * succeeds, and deliver results on the Android main thread.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.ImGroupDal;
import com.valdevio.im.dataFramework.model.GroupMember;
import com.valdevio.im.dataFramework.model.GroupRecord;
import com.valdevio.im.dataFramework.model.GroupRelation;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.list.GroupRelationList;
import com.valdevio.im.dataFramework.model.list.ImGroupList;
import com.valdevio.im.dataFramework.model.queryResult.CreateGroupResult;
import com.valdevio.im.dataFramework.model.queryResult.GroupResult;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.util.DataCacheManager;
import com.valdevio.im.dataFramework.webService.ImGroupService;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.onLoadGroupListener;
import com.rj.framework.structs.ResultEx;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton, reached through getInstance; the constructor is private.
 */
public class ImGroupManager extends ManagerBase<ImGroup> {
    private static ImGroupManager instance;

    /**
     * Size handed to the DataCacheManager when imCache is built in the constructor.
     */
    private int cacheCount = 100;
    private String servicePath = Config.getGroupPath();
    /**
     * In-memory groups keyed by group key id; it is shared with dataLoaderManger, so both see the
     * same entries.
     */
    private DataCacheManager<String, ImGroup> imCache;
    private ImGroupService webService;
    private DataLoaderManger dataLoaderManger;

    private ImGroupManager(Context context) {
        super(context);
        imCache = new DataCacheManager<>(cacheCount);
        webService = new ImGroupService();

        // The loader is given the app executor and the same imCache. Its loadData goes through the
        // disk-then-server path of getItemFromDistAndServer.
        dataLoaderManger = new DataLoaderManger(getImApplication().getExecutorService(), imCache) {
            @Override
            protected Object loadData(String param) {
                return getItemFromDistAndServer(param);
            }

            @Override
            protected Object buildEmputItem(String param) {
                // Returning null means the loader has no placeholder group to show while a load is
                // pending.
                return null;
            }
        };
    }

    /**
     * Creates the instance lazily on first use with the application context.
     */
    public static ImGroupManager getInstance() {
        if (instance == null) {
            instance = new ImGroupManager(AppManager.getContext());
        }

        return instance;
    }

    public ImGroupService getWebService() {
        return webService;
    }

    public DataLoaderManger getDataLoaderManger() {
        return dataLoaderManger;
    }

    public ImGroup getGroupFromCache(String groupId) {
        return imCache.get(groupId);
    }

    /**
     * Cache, then database. A database hit is put into imCache, so the next call for the same id
     * is served from memory. Returns null when neither layer has the group, and never calls the
     * server.
     */
    public ImGroup getGroupFromDisk(String groupId) {
        ImGroup item = getGroupFromCache(groupId);
        if (item == null) {
            item = getByVoip(groupId);
            if (item != null) {
                imCache.add(item.getKeyId(), item);
            } else {
                item = null;
            }
        }

        return item;
    }

    @Override
    protected DalBase<ImGroup> createDal(Context context) {
        return new ImGroupDal(context);
    }

    public ImGroupList getMyList() {
        // Reads View_Group rows whose parentId is the current account id, with the Setting column
        // added to the DAL's usual field list.
        ImGroupList list = (ImGroupList) dal.getList("View_Group", this.dal.fields + ",Setting ", " parentId = ?", new String[]{getCurrentAccountId()}, 0, 0);
        return list;
    }

    /**
     * A null list is ignored. Otherwise each group becomes a GroupRelation with the current
     * account as parent and the group's member role. The relations are saved through
     * GroupRelationManager before the groups themselves are saved.
     */
    public void updateMyGroups(ImGroupList list) {
        if (list != null) {
            GroupRelationList groupRelationList = new GroupRelationList();
            String parent = getCurrentAccountId();
            for (ImGroup item : list) {
                groupRelationList.add(new GroupRelation(parent, item.getKeyId(), item.getMemberRole()));
            }
            GroupRelationManager.getInstance().updateList(groupRelationList);
            this.dal.saveList(list);
        }
    }

    /**
     * Database read by key, followed by setupRole, so a returned group carries the role stored in
     * its relation row. Returns null when the row is missing.
     */
    public ImGroup getByVoip(String voip) {
        ImGroup item = dal.get(voip);
        setupRole(item);
        return item;
    }

    /**
     * Overwrites the group's member role only when a relation exists for its key id. Otherwise the
     * role already on the object is kept.
     */
    private void setupRole(ImGroup item) {
        if (item != null) {
            GroupRelation groupRelation = GroupRelationManager.getInstance().getRelation(item.getKeyId());
            if (groupRelation != null) {
                item.setMemberRole(groupRelation.getMemberRole());
            }
        }
    }

    /**
     * Only the relation is removed; the group row and any cache entry stay. clearGrouData adds the
     * message, session and record cleanup.
     */
    public void removeMyGroup(String groupId) {
        GroupRelationManager.getInstance().removeGroupRelation(groupId);
    }

    /**
     * Disk first, then server. A server result gets its role set and is saved, but this method
     * does not put it into imCache.
     */
    public ImGroup getItemFromDistAndServer(String voip) {
        ImGroup item = getByVoip(voip);
        if (item == null) {
            item = getWebService().getGroupFromServer(voip);
            setupRole(item);
            this.save(item);
        }
        return item;
    }

    public void init() {

    }

    /**
     * Empties the whole cache, so every later lookup goes back to the database.
     */
    public void clearCache() {
        imCache.clear();
    }

    /**
     * Only replaces an entry that is already cached; ids not in imCache are left out, so this
     * never grows the cache.
     */
    private void updateCache(ImGroup item) {
        if (imCache.containsKey(item.getKeyId())) {
            imCache.add(item.getKeyId(), item);
        }
    }

    /**
     * The cache refresh and the broadcast happen only when save reports success.
     */
    public void saveEntity(final ImGroup item) {
        if (save(item)) {
            updateCache(item);
            sendGroupChangeBroadcast();
        }
    }

    /**
     * Runs off the UI thread. Nothing is saved and no broadcast is sent when the server returns
     * null.
     */
    public void updateEntity(final String voip) {
        getImApplication().runOnNoUiThread(new Runnable() {
            @Override
            public void run() {
                ImGroup item = getWebService().getGroupFromServer(voip);
                if (item != null) {
                    setupRole(item);
                    saveEntity(item);
                }
            }
        });
    }

    /**
     * Loads on a background thread with the synchronous getGroup, then posts the result to the UI
     * thread. When listener is null, neither update nor the UI post happens.
     */
    public void getGroup(final String groupId, final onLoadGroupListener listener) {
        getImApplication().runOnNoUiThread(new Runnable() {
            @Override
            public void run() {
                final ImGroup item = getGroup(groupId);
                if (listener != null) {
                    update(item);
                    getImApplication().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onLoadGroup(item);
                        }
                    });
                }
            }
        });
    }

    /**
     * Server fetch, then role, save and cache refresh. Because updateCache only replaces existing
     * entries, a group not yet in memory stays out of imCache. Returns null if the server returns
     * null.
     */
    public ImGroup getGroupFromService(String groupId) {
        ImGroup group = getWebService().getGroupFromServer(groupId);
        if (group != null) {
            setupRole(group);
            this.save(group);
            updateCache(group);
        } else {
            group = null;
        }
        return group;
    }

    /**
     * Order: cache, then database (added to the cache on a hit), then server. shortTime picks
     * getGroupFromServerShortTime over getGroupFromServer. If the server also returns null, a new
     * ImGroup(groupId) is returned, so this method never returns null; for example, an unknown id
     * "g1" comes back as an ImGroup built from "g1" alone.
     */
    public ImGroup getGroup(String groupId, boolean shortTime) {
        ImGroup group = getGroupFromCache(groupId);
        if (group == null) {
            group = getByVoip(groupId);
            if (group != null) {
                imCache.add(group.getKeyId(), group);
            } else {
                if (shortTime) {
                    group = getWebService().getGroupFromServerShortTime(groupId);
                } else {
                    group = getWebService().getGroupFromServer(groupId);
                }

                if (group != null) {
                    setupRole(group);
                    this.save(group);
                    updateCache(group);
                } else {
                    group = new ImGroup(groupId);
                }
            }
        }

        return group;
    }

    public ImGroup getGroup(String groupId) {
        return getGroup(groupId, false);
    }

    public ImGroup getGroupShortTime(String groupId) {
        return getGroup(groupId, true);
    }

    /**
     * A null server list leaves relations, groups and cache untouched and is returned as null. On
     * success the cache is cleared after saving, so older cached copies are not served, and then
     * listeners are told through the broadcast.
     */
    public ImGroupList updateGroupList() {
        ImGroupList groupList = getMyGroupFromService();
        if (groupList != null) {
            updateMyGroups(groupList);
            imCache.clear();
            sendGroupChangeBroadcast();
        }

        return groupList;
    }

    private void sendGroupChangeBroadcast() {
        // Receivers of this action are told that the stored group list or a group entity has
        // changed.
        Intent i = new Intent("com.valdevio.im.INTENT_GROUP_CHANGE");
        BroadcastHelper.sendBroadcast(mContext, i);
    }

    public boolean checkMyGroup(String groupId) {
        return GroupRelationManager.getInstance().checkMyGroup(groupId);
    }

    /**
     * Prefers the current account's GroupMember role. It falls back to the relation role when
     * there is no member row, and returns an empty string when neither exists.
     */
    public String getGroupRole(String groupId) {
        String role = "";
        GroupMember gm = GroupMemberMamager.getInstance().getGroupMember(groupId, getCurrentAccountId());
        if (gm == null) {
            GroupRelation groupRelation = GroupRelationManager.getInstance().getRelation(groupId);
            if (groupRelation != null) {
                role = groupRelation.getMemberRole();
            }
        } else {
            role = gm.getRole();
        }

        return role;
    }

    /**
     * Emits the local list first if it is not null. When updateFromService is true it then emits
     * whatever updateGroupList returns, which may be null if the server call gave nothing.
     */
    public Observable<ImGroupList> getMyGroupObservable(final boolean updateFromService) {
        return Observable.create(new Observable.OnSubscribe<ImGroupList>() {
            @Override
            public void call(Subscriber<? super ImGroupList> subscriber) {
                //发送本地数据
                ImGroupList list = getMyList();
                if (list != null) {
                    subscriber.onNext(list);
                }

                //查询网络数据
                if (updateFromService) {
                    list = updateGroupList();
                    subscriber.onNext(list);
                }

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Possible emission orders: a disk hit without update gives one item; a disk hit with update
     * gives the disk item, then the server item; a disk miss gives the server item. Whenever the
     * last item is null (the server returned nothing), that null is emitted and then a placeholder
     * ImGroup(groupId) is emitted before completion.
     */
    public Observable<ImGroup> getGroupObservable(final String groupId, final boolean updateFromService) {
        return Observable.create(new Observable.OnSubscribe<ImGroup>() {
            @Override
            public void call(Subscriber<? super ImGroup> subscriber) {
                //优先读取disk中的数据
                ImGroup item = getGroupFromDisk(groupId);
                if (item != null) {
                    //返回disk中数据
                    subscriber.onNext(item);
                    //如果需要更新，再发送网络数据
                    if (updateFromService) {
                        item = getGroupFromService(groupId);
                        subscriber.onNext(item);
                    }
                } else {
                    item = getGroupFromService(groupId);
                    subscriber.onNext(item);
                }

                if (item == null) {
                    item = new ImGroup(groupId);
                    subscriber.onNext(item);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResultEx> applyGroupObservable(final String groupId, final String message) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                // The apply request is sent as the current account. Local records change only when
                // the result is non-null and successful, and the result is emitted either way.
                ResultEx result = getWebService().applyService(groupId, message, getCurrentAccountId());
                if (result != null && result.isSuccess()) {
                    //提交成功后
                    String status = mContext.getString(R.string.group_message_action_apply_send);
                    GroupRecord item = new GroupRecord();
                    item.setGroupId(groupId);
                    item.setSenderId(getCurrentAccountId());
                    item.setMessage(status);
                    item.setParent(getCurrentAccountId());
                    item.setMessageKeyId(result.getMsg());
                    // This status and type mark the locally created apply record. The server
                    // message id comes back in result.getMsg() and is used as its key.
                    item.setStatus(GroupRecord.STATUS_DONE);
                    item.setType(GroupRecord.TYPE_GROUP_NORNAL);
                    // Puts the new record into the group-action session, using the resource text
                    // as the message.
                    GroupRecordManager.getInstance().updateGroupActionToSession(item, item.getMessage(),false);
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * On success the record is marked STATUS_PASS with a text naming the applicant. The message
     * count of session "00000000003" is cleared with the same text, and the record is read again
     * and attached as the result's tag, so the subscriber gets the updated record.
     */
    public Observable<ResultEx> adminPastObservable(final String messageId, final ImAccount account) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().adminPassService(messageId, getCurrentAccountId());

                if (result != null && result.isSuccess()) {
                    String status = mContext.getString(R.string.group_message_action_apply_admin_past, account.getShowName());
                    GroupRecordManager.getInstance().updateStatus(messageId, GroupRecord.STATUS_PASS, status);
                    ImSessionManager.getInstance().clearSessionMessageCount("00000000003", status);

                    GroupRecord item = GroupRecordManager.getInstance().get(messageId);
                    result.setTag(item);
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Follows the same steps as adminPastObservable, but also refreshes the group list from the
     * server before reading back the record. That runs on the io thread and sends the group-change
     * broadcast when the list loads.
     */
    public Observable<ResultEx> pastAdminInviteObservable(final String messageId, final ImAccount account) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().passService(messageId, getCurrentAccountId());
                if (result != null && result.isSuccess()) {
                    String status = mContext.getString(R.string.group_message_action_invite_past_my);
                    GroupRecordManager.getInstance().updateStatus(messageId, GroupRecord.STATUS_PASS, status);
                    ImSessionManager.getInstance().clearSessionMessageCount("00000000003", status);

                    updateGroupList();
                    GroupRecord item = GroupRecordManager.getInstance().get(messageId);
                    result.setTag(item);

                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same passService call as pastAdminInviteObservable, but with a different status text and
     * without the group-list refresh.
     */
    public Observable<ResultEx> pastInviteObservable(final String messageId, final ImAccount account) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().passService(messageId, getCurrentAccountId());
                if (result != null && result.isSuccess()) {
                    String status = mContext.getString(R.string.group_message_action_invite_past_wait);
                    GroupRecordManager.getInstance().updateStatus(messageId, GroupRecord.STATUS_PASS, status);
                    ImSessionManager.getInstance().clearSessionMessageCount("00000000003", status);

                    GroupRecord item = GroupRecordManager.getInstance().get(messageId);
                    result.setTag(item);
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * On success the record is marked STATUS_REJECT with a text naming the account. The session
     * count is cleared and the updated record is attached as the tag.
     */
    public Observable<ResultEx> adminRejectObservable(final String messageId, final String reason, final ImAccount account) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().adminRejectService(messageId, reason, getCurrentAccountId());

                if (result != null && result.isSuccess()) {
                    String message = mContext.getString(R.string.group_message_action_apply_reject, account.getShowName());
                    GroupRecordManager.getInstance().updateStatus(messageId, GroupRecord.STATUS_REJECT, message);
                    ImSessionManager.getInstance().clearSessionMessageCount("00000000003", message);

                    GroupRecord item = GroupRecordManager.getInstance().get(messageId);
                    result.setTag(item);
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as adminRejectObservable but sends rejectService and uses the invite-reject text.
     */
    public Observable<ResultEx> rejectObservable(final String messageId, final String reason, final ImAccount account) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().rejectService(messageId, reason, getCurrentAccountId());

                if (result != null && result.isSuccess()) {
                    String status = mContext.getString(R.string.group_message_action_invite_reject_my, account.getShowName());
                    GroupRecordManager.getInstance().updateStatus(messageId, GroupRecord.STATUS_REJECT, status);
                    ImSessionManager.getInstance().clearSessionMessageCount("00000000003", status);

                    GroupRecord item = GroupRecordManager.getInstance().get(messageId);
                    result.setTag(item);
                }

                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResultEx> ignoreObservable(final String messageId) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                // The record status and session count are updated locally before success is set,
                // and the updated record is attached as the tag.
                ResultEx result = new ResultEx();
                // Local only: no server call is made and success is always true.
                GroupRecordManager.getInstance().updateStatus(messageId, GroupRecord.STATUS_IGNORE);
                ImSessionManager.getInstance().clearSessionMessageCount("00000000003");
                result.setSuccess(true);

                GroupRecord item = GroupRecordManager.getInstance().get(messageId);
                result.setTag(item);

                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes groupid, userid and action straight to the web service and emits its result
     * unchanged; no local state is touched.
     */
    public Observable<ResultEx> forbidspeakObservable(final String groupid, final String userid, final boolean action) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().forbidspeak(groupid,userid,action);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Local data is cleared before the ordered broadcast goes out. type 1 sends the KILLOF action
     * and any other value, for example 2, sends DISMISS. Receivers must read the group id under
     * the extra key "griupId", spelled exactly as written.
     */
    public Observable<ResultEx> dismissMessageObservable(final String groupId,final int type) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = new ResultEx();
               clearGrouData(groupId);

                Intent intent = new Intent();
                if(type == 1) {
                    intent.setAction("com.valdevio.im.INTENT_GROUP_KILLOF");
                }else{
                    intent.setAction("com.valdevio.im.INTENT_GROUP_DISMISS");
                }
                intent.putExtra("griupId", groupId);
                BroadcastHelper.sendOrdereBroadcast(mContext, intent);
                result.setSuccess(true);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }//解散群需要处理的事件

    /**
     * Clears local data for the group and emits a new ResultEx; unlike dismissMessageObservable it
     * sends no broadcast.
     */
    public Observable<ResultEx> quitMessageObservable(final String groupId) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = new ResultEx();
                clearGrouData(groupId);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }//退群需要进行的处理

    /**************************************服务接口**************************************/
    public CreateGroupResult createGroup(String groupName, String declared, int isprivate) {
        // Each service wrapper below adds the current account id as the acting user and returns
        // the web service result without touching local state.
        return getWebService().createGroup(groupName, declared, isprivate, getCurrentAccountId());
    }

    public ImGroupList getMyGroupFromService() {
        return getWebService().getGroupFromService(getCurrentAccountId());
    }

    public ResultEx deleteGroupService(String groupKeyId) {
        return getWebService().deleteGroupService(groupKeyId, getCurrentAccountId());
    }

    public ResultEx editGroupService(ImGroup group) {
        return getWebService().editGroupService(group, getCurrentAccountId());
    }

    public ResultEx adminInviteService(String groupKeyId, String acountIds, String msg) {
        return getWebService().adminInviteService(groupKeyId, acountIds, msg, getCurrentAccountId());
    }

    public ResultEx adminPassService(String messageId) {
        return getWebService().adminPassService(messageId, getCurrentAccountId());
    }

    public ResultEx adminRejectService(String messageId, String reason) {
        return getWebService().adminRejectService(messageId, reason, getCurrentAccountId());
    }

    public ResultEx rejectService(String messageId, String reason) {
        return getWebService().rejectService(messageId, reason, getCurrentAccountId());
    }

    public ResultEx passService(String messageId) {
        return getWebService().passService(messageId, getCurrentAccountId());
    }

    public ResultEx applyService(String groupKeyId, String msg) {
        return getWebService().applyService(groupKeyId, msg, getCurrentAccountId());
    }

    public ResultEx inviteService(String groupKeyId, String acountIds, String msg) {
        return getWebService().inviteService(groupKeyId, acountIds, msg, getCurrentAccountId());
    }

    public ResultEx setAdminService(String groupKeyId, String accountId) {
        return getWebService().setAdminService(groupKeyId, accountId, getCurrentAccountId());
    }

    public ResultEx cannelAdminService(String groupKeyId, String accountId) {
        return getWebService().cannelAdminService(groupKeyId, accountId, getCurrentAccountId());
    }

    public ResultEx exitGroupService(String groupKeyid) {
        return getWebService().exitGroupService(groupKeyid, getCurrentAccountId());
    }

    /**
     * Order: relation, chat messages for the session with the group's id, the session itself, then
     * that group's record entries. The group row and its cache entry are left in place.
     */
    public void clearGrouData(String groupId){
        removeMyGroup(groupId);//删除群关系
        ImChatMessageManager.getInstance().deleteBySessionId(groupId);
        ImSessionManager.getInstance().deleteSession(groupId);
        GroupRecordManager.getInstance().clearByGrouId(groupId);//退群或解散需要清理群通知临时数据
    }//退群或解散群时清理本地数据

    /*****************************************管理员操作***********************************/

    public GroupResult kickoffGroupService(String groupKeyid, String accountIds) {
        // Returns a GroupResult rather than a ResultEx; accountIds is passed through as one
        // string.
        return getWebService().kickoffGroupService(groupKeyid, accountIds, getCurrentAccountId());
    }//踢人服务
}
