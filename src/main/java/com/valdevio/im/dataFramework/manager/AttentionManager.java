/*
 * Tracks whom the current account follows: follow and unfollow calls go to AttentionService, and
 * on success the local rows for that account and an in-memory cache keyed by relation id are
 * updated, then a change broadcast is sent. checkAttention answers from the cache first and falls
 * back to the database, while updateMyList replaces the whole local list from the server. The
 * Observable variants run the same calls on an IO thread and deliver their result on the main
 * thread.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.AttentionDal;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.model.Attention;
import com.valdevio.im.dataFramework.model.list.AttentionList;
import com.valdevio.im.dataFramework.model.queryResult.AttentionResult;
import com.valdevio.im.dataFramework.util.DataCacheManager;
import com.valdevio.im.dataFramework.webService.AttentionService;
import com.valdevio.im.util.BroadcastHelper;
import com.rj.framework.structs.ResultEx;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AttentionManager extends ManagerBase<Attention> {
    private static AttentionManager instance;
    public static AttentionManager getInstance(){
        if(instance ==null){
            instance = new AttentionManager(AppManager.getContext());
        }
        return instance;
    }
    private AttentionManager(Context context) {
        super(context);
    }

    private String servicePath ;
    private int cacheMaxCount = 50;
    /**
     * Holds only entries found to be followed, keyed by relation id; cacheMaxCount (50) is passed
     * to its constructor.
     */
    private DataCacheManager<String,Attention> cache = new DataCacheManager<>(cacheMaxCount);

    private AttentionService webService = new AttentionService();
    public AttentionService getWebService(){
        return  webService;
    }

    @Override
    protected DalBase<Attention> createDal(Context context) {
        return new AttentionDal(context);
    }

    /**
     * Any exception from the delete is swallowed and reported as false; rows are matched with the
     * current account as UserId.
     */
    public boolean deleteByRelationId(String relationid){
        boolean success = true;
        try {
            dal.delete("UserId = ? and RelationId = ?", new String[] { getCurrentAccountId(), relationid });
        } catch (Exception e) {
            success=false;
        }
        return success;
    }
    public boolean deleteMyList(){
        boolean success = true;
        try {
            dal.delete("UserId = ?", new String[] { getCurrentAccountId()});
        } catch (Exception e) {
            success=false;
        }
        return success;
    }
    public AttentionList getMyList(){
        // Never returns null: a null result from the DAL becomes an empty list.
        AttentionList list = (AttentionList) dal.getList("UserId = ?", new String[] { getCurrentAccountId() });

        if (list == null){
            list = new AttentionList();
        }
        return list;
    }


    /**
     * Deletes all of the current account's rows before adding list, so the stored list is replaced
     * rather than merged.
     */
    public void saveMyList(List<Attention> list){
        dal.delete("UserId=?",new String[] { getCurrentAccountId() });
        dal.addList(list);
    }
    public Attention getEntity(String relationId){
        return dal.get("UserId = ? and RelationId = ?", new String[] { getCurrentAccountId(), relationId });
    }

    /**
     * A cache miss costs a database query, and only found entries are cached, so an id that is not
     * followed is queried again on every call.
     */
    public boolean checkAttention(String id){
        boolean res = cache.containsKey(id);
        if(!res){
            Attention item = getEntity(id);
            if(item == null){
                res = false;
            }
            else {
                cache.add(item.getRelationId(),item);
                res = true;
            }
        }
        return  res;
    }

    public AttentionList updateMyList(){
        AttentionList list = getWebService().getMyList(getCurrentAccountId());

        if(list!=null){
            // The cache is cleared before the new list is stored so ids dropped on the server stop
            // answering true; a null list from the service leaves cache and rows as they were.
            cache.clear();
            saveMyList(list);
            sendChangeBroadcast();
        }
        return list;
    }

    /**
     * 取消关注id为id的人
     * @param id 对方id
     */
    public ResultEx cancelAttention(String id){
        ResultEx result = getWebService().cancelAttention(getCurrentAccountId(), id);
        if(result!=null && result.isSuccess()){
            // Cache and rows change only after the server reports success, so a failed call leaves
            // local state matching what the server still holds.
            cache.remove(id);
            deleteByRelationId(id);
            sendChangeBroadcast();
        }
        return result;
    }

    public Observable<ResultEx> cancelAttentionObservable(final String id){
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {

            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = cancelAttention(id);
               subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 关注id为id的人
     * @param id 对方id
     * @param type 对方类型
     */
    public AttentionResult addAttention(String id,String type){
        AttentionResult result = getWebService().addAttention(getCurrentAccountId(), id, type);
        if(result!=null && result.isSuccess()){
            Attention item = result.getItem();
            // The returned item is cached under the id argument, which is the key checkAttention
            // later looks up.
            add(item);
            cache.add(id,item);
            sendChangeBroadcast();
        }
        return result;
    }
    public Observable<ResultEx> addAttentionObservable(final String id,final String type){
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {

            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                AttentionResult result = addAttention(id,type);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }


    private void sendChangeBroadcast(){
        Intent intent = new Intent("com.valdevio.im.INTENT_ATTENTION_CHANGE");
        BroadcastHelper.sendOrdereBroadcast(mContext,intent);
    }

    /**
     * Calls the service directly, without touching the cache, the stored rows or the broadcast,
     * unlike cancelAttention.
     */
    public ResultEx cancelAttentionToService(String relationId) {
        return webService.cancelAttention(getCurrentAccountId(),relationId);
    }
}
