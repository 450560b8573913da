package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.MessageTipsDal;
import com.valdevio.im.dataFramework.model.MessageTips;
import com.valdevio.im.dataFramework.model.list.MessageTipsList;
import com.valdevio.im.util.BroadcastHelper;

import java.util.HashMap;
import java.util.HashSet;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageTipsManager extends ManagerBase<MessageTips> {

    private static MessageTipsManager instance;

    public static MessageTipsManager getInstance()
    {
        if (instance == null)
        {
            instance = new MessageTipsManager(AppManager.getContext());
        }
        return instance;
    }

    private MessageTipsManager(Context context){
        super(context);
    }

    private MessageTipsDal dal;
    @Override
    protected DalBase<MessageTips> createDal(Context context) {
        dal = new MessageTipsDal(context);
        return dal;
    }

    @Override
    public boolean save(MessageTips entity) {
        // entity must not be null. The tip is bound to the current account, and the change
        // broadcast goes out only after a successful save.
        entity.setParendId(getCurrentAccountId());
        boolean res = super.save(entity);
        if (res)
            sendChangeBroadcast(entity.getType(),entity.getTargetId(), entity.getTipsCount(), entity.getTargetParentId());
        return res;
    }

    public long getTipsCount(int type){
        return dal.getCount(type, getCurrentAccountId());
    }

    public long getTipsCount(int type, String targetParentId){
        return dal.getCount(type, getCurrentAccountId(), targetParentId);
    }

    public HashMap<String, MessageTips> loadMessageCount(int type){
        return dal.loadMessageCount(type,getCurrentAccountId());
    }
    public HashMap<String, MessageTips> loadMessageCount(int type, String targetParentId){
        return dal.loadMessageCount(type,getCurrentAccountId(),targetParentId);
    }

    /**
     * The count is read on an io thread each time this is subscribed and is delivered on the main
     * thread.
     */
    public Observable<Long> getTipsCountObservable(final int type, final String targetParentId){
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                Long count = getTipsCount(type, targetParentId);
                subscriber.onNext(count);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Long> getUnreadTipsCountObservable(final int type, final String targetParentId){
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                Long count = dal.getUnreadedCount(type, getCurrentAccountId(), targetParentId);
                subscriber.onNext(count);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> setReadedObservable(final int type, final String targetParentId){
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Always emits true; the result of setReaded is not checked.
                Boolean res = true;
                dal.setReaded(type, getCurrentAccountId(), targetParentId);
                subscriber.onNext(res);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void setReadedAsny(int type, String targetParentId){
        // The emitted value is ignored; only the side effect matters.
        setReadedObservable(type,targetParentId).subscribe();
    }

    public void clearMessageTips(String targetId, int type){
        if (dal.delete(targetId, getCurrentAccountId())){
            // Sent with a count of 0 and an empty targetParentId.
            sendChangeBroadcast(type, targetId, 0, "");
        }
    }

    public void deleteByIds(String ids, int type){
        if (dal.deleteByIds(ids)){
            // Several ids may be removed at once, so the broadcast carries no target id.
            sendChangeBroadcast(type, "", 0 ,"");
        }
    }

    public void clearNoIn(HashSet<String> keyIds, String targetParentId){
        // A null or empty set removes every tip of the current account under targetParentId.
        if (keyIds == null || keyIds.size() == 0) {
            dal.deleteByTargetParentId(targetParentId, getCurrentAccountId());
            return;
        }
        MessageTipsList list = dal.getListByTargetParentId(getCurrentAccountId(), targetParentId);
        if (list == null || list.isEmpty()){
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (MessageTips item : list){
            if (keyIds.contains(item.getKeyId())){
                sb.append(item.getKeyId()).append(",");
                // keyIds is changed in place, so the caller's set shrinks while this runs.
                keyIds.remove(item.getTargetId());
                if (keyIds.isEmpty()) break;
            }
        }
        // Drops the trailing comma, e.g. "a,b," becomes "a,b".
        if (sb.length() > 0) sb.deleteCharAt(sb.length() -1);

        if (sb.length() > 0){
            // This calls the one-argument base version, so no change broadcast is sent.
            deleteByIds(sb.toString());
        }
    }

    /**
     * Unlike clearMessageTips, the broadcast carries the tip's stored targetParentId. The
     * observable emits no item and only completes.
     */
    public void clearMessageTipsAsny(final String targetId, final int type){
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                MessageTips item = dal.get(targetId, getCurrentAccountId());
                if (item != null){
                    dal.delete(item.getKeyId());
                    sendChangeBroadcast(type, targetId, 0, item.getTargetParentId());
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private void  sendChangeBroadcast(int type, String targetId, int count, String targetParentId){
        Intent intent = new Intent("com.valdevio.im.INTENT_MESSAGE_TIPS_CHANGE");
        intent.putExtra("message_tips_type", type);
        intent.putExtra("message_tips_targetid", targetId);
        intent.putExtra("message_tips_count",count);
        intent.putExtra("message_tips_targetparentid", targetParentId);
        BroadcastHelper.sendBroadcast(mContext,intent);
    }

}
