/*
 * Keeps each group's members in the local table and updates them from two sources. The group web
 * service supplies the member list, and the messaging SDK's group manager supplies each member's
 * ban flag, stored as NoTalking. Reads go either to the member table alone or to a view joined
 * with account fields. The main refresh path is getAndUpdateGroupMenberObservable: it fetches
 * members over HTTP, saves them, then asks the SDK for ban status and saves again when that
 * callback arrives. The public observables run on the io scheduler and deliver on the Android main
 * thread.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.GroupMemberDal;
import com.valdevio.im.dataFramework.model.GroupMember;
import com.valdevio.im.dataFramework.model.list.GroupMemberList;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.ronglian.EC51.SDKCoreHelper;
import com.valdevio.im.util.LogUtil;
import com.rj.framework.net.HttpUtil2;
import com.rj.framework.structs.ResultEx;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ESpeakStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupMemberMamager extends ManagerBase<GroupMember> {
    private static GroupMemberMamager instance = null;
    /**
     * Left without an initializer. If createDal runs from the superclass constructor, an
     * initializer here would overwrite the dal it assigned.
     */
    private GroupMemberDal dal;
    private String servicePath = Config.getGroupPath();
    private static final String TAG = "GroupMemberMamager";

    public static GroupMemberMamager getInstance() {
        if (instance == null)
            instance = new GroupMemberMamager(AppManager.getContext());
        return instance;
    }

    private GroupMemberMamager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<GroupMember> createDal(Context context) {
        dal = new GroupMemberDal(context);
        return dal;
    }

    /**
     * Replaces the stored members of a group with the given list. Rows missing from the new list
     * are deleted, and rows present in both keep their stored NoTalking flag. Then all new members
     * and their accounts are saved. For example, stored {a, b} and new {b, c} deletes a, gives b
     * its old flag, and saves b and c.
     */
    public void updateMembers(GroupMemberList list, String groupId) {
        GroupMemberList oldList = getGroupMembersOnly(groupId);
        HashMap<String, GroupMember> deleteList = new HashMap<>();
        for (GroupMember item : oldList) {
            deleteList.put(item.getKeyId(), item);
        }
        for (GroupMember item : list) {
            // Removing each match leaves only the members that dropped out, and those become the
            // delete set.
            GroupMember olditem = deleteList.remove(item.getKeyId());
            if (olditem != null) {
                item.setNoTalking(olditem.isNoTalking());
            }
        }
        List<String> deleteIds = new ArrayList<>();
        for (GroupMember item : deleteList.values()) {
            deleteIds.add(item.getKeyId());
        }
        dal.delete(deleteIds.toArray(new String[0]));
        dal.saveList(list);
        ImAccountList accounts = list.getAccountList();
        ImAccountManager.getInstance().saveList(accounts);
    }

    /**
     * Reads through a view that joins member columns with account columns, so these rows carry
     * account details that getGroupMembersOnly lacks.
     */
    public GroupMemberList getGroupMembers(String groupId) {
        String fields = dal.fields + "," + ImAccountManager.getInstance().getFields();
        return (GroupMemberList) dal.getList("View_GroupMenber", fields, " GroupId =?", new String[]{groupId}, 0, 0);
    }

    public GroupMemberList getGroupMembersOnly(String groupId) {
        return (GroupMemberList) dal.getList(" GroupId =?", new String[]{groupId});
    }

    /**
     * The dal's count is narrowed to int.
     */
    public int getGroupMembersCount(String groupId) {
        return (int) dal.count("GroupId=? ", new String[]{groupId});
    }

    public void delete(String groupId, String accountId) {
        dal.delete(groupId, accountId);
    }

    public GroupMember getGroupMember(String groupId, String userId) {
        return dal.get("GroupId=? and UserId =?", new String[]{groupId, userId});
    }

    /**
     * A null or empty list ends the stream through onError with a null throwable and saves
     * nothing. Otherwise the list is saved on the io thread and a success result is emitted.
     */
    public Observable<ResultEx> saveListObservable(final List<GroupMember> list) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                if (list == null || list.isEmpty()) {
                    subscriber.onError(null);
                } else {
                    ResultEx result = new ResultEx();
                    saveList(list);
                    result.setSuccess(true);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * With both set, the stored members are emitted first when there are any, then the server
     * list. The server emission is skipped when the service gives null or an empty list, and the
     * stream completes either way.
     */
    public Observable<GroupMemberList> getAndUpdateGroupMenberObservable(final String groupId, final boolean both) {
        return Observable.create(new Observable.OnSubscribe<GroupMemberList>() {
            @Override
            public void call(Subscriber<? super GroupMemberList> subscriber) {
                GroupMemberList list;
                if (both) {
                    list = getGroupMembers(groupId);
                    if (list != null && !list.isEmpty()) {
                        subscriber.onNext(list);
                    }
                }
                list = getGroupMemberService(groupId);
                if (list != null && !list.isEmpty()) {
                    subscriber.onNext(list);
                    // The SDK ban query is asynchronous, so this saves the server list at once.
                    // The callback later sets NoTalking on these same member objects and saves
                    // them again, which means the list already emitted can change after delivery.
                    synsGroupMemberMore(groupId, list, null);
                    saveList(list);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Posts mode getgroupmembers with the group id. Any exception from the request or the parsing
     * is swallowed and yields an empty list, while an empty response body can make Gson return
     * null.
     */
    public GroupMemberList getGroupMemberService(String groupid) {
        GroupMemberList result = new GroupMemberList();
        String url = servicePath;
        Map<String, String> parames = getBaseParame();

        parames.put("mode", "getgroupmembers");
        parames.put("groupId", groupid);
        String resStr;

        try {
            resStr = HttpUtil2.postRequest(url, parames);
            Gson gson = new Gson();
            result = gson.fromJson(resStr, GroupMemberList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * The listener, when given, is always called. Its result is successful only when the SDK
     * reports success, and unsuccessful otherwise.
     */
    public void forbidMemberSpeakStatus(String groupId, String member, boolean enabled, final OnSetMemberSpeakStatusListener onSetMemberSpeakStatusListener) {
        ESpeakStatus speakStatus = new ESpeakStatus();
        speakStatus.setOperation(enabled ? 2 : 1);
        SDKCoreHelper.getECGroupManager().forbidMemberSpeakStatus(groupId, member, speakStatus, new ECGroupManager.OnForbidMemberSpeakStatusListener() {
            @Override
            public void onForbidMemberSpeakStatusComplete(ECError ecError, String groupId, String member) {
                ResultEx result = new ResultEx();
                if (isSuccess(ecError)) {
                    result.setSuccess(true);
                }
                if (onSetMemberSpeakStatusListener != null) {
                    onSetMemberSpeakStatusListener.onComplete(result);
                }
            }
        });
    }

    /**
     * Returns without calling the listener when the SDK group manager or the list is missing.
     * Members are matched by user id against each SDK member's voip account; matched members take
     * the SDK ban flag and unmatched ones keep theirs. On success the list is saved and the
     * listener called. On an SDK error nothing is saved or reported.
     */
    public void synsGroupMemberMore(final String groupId, final GroupMemberList groupMembers, final OnGetMemberSpeakStatusListener onGetMemberSpeakStatusListener) {
        ECGroupManager ecGroupManager = SDKCoreHelper.getECGroupManager();
        LogUtil.d(TAG, "synsGroupMemberMore:start");
        if (ecGroupManager == null || groupMembers == null) {
            return;
        }
        SDKCoreHelper.getECGroupManager().queryGroupMembers(groupId, new ECGroupManager.OnQueryGroupMembersListener() {
            @Override
            public void onQueryGroupMembersComplete(ECError ecError, List<ECGroupMember> list) {
                if (isSuccess(ecError)) {
                    HashMap<String, GroupMember> groupMemberHashMap = new HashMap<>();
                    for (GroupMember item : groupMembers) {
                        groupMemberHashMap.put(item.getUserId(), item);
                    }
                    for (ECGroupMember item : list) {
                        GroupMember temp = groupMemberHashMap.get(item.getVoipAccount());
                        if (temp != null) {
                            temp.setNoTalking(item.isBan());
                        }
                    }
                    LogUtil.d(TAG, "synsGroupMemberMore:" + groupMembers.size());
                    saveListObservable(groupMembers).subscribe();
                    if (onGetMemberSpeakStatusListener != null) {
                        onGetMemberSpeakStatusListener.onComplete(groupMembers);
                    }
                }
            }
        });
    }

    /**
     * Dereferences ecError, so the callbacks must pass a non-null error object even on success.
     */
    private boolean isSuccess(ECError ecError) {
        return ecError.errorCode == ECError.SUCCESS;
    }

    public interface OnGetMemberSpeakStatusListener {
        public void onComplete(GroupMemberList groupMembers);
    }

    public interface OnSetMemberSpeakStatusListener {
        public void onComplete(ResultEx result);
    }
}
