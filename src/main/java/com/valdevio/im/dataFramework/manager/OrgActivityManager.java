/*
 * Manages organization activities by combining local rows in an OrgActivityDal, server calls
 * through one OrgActivityService, and a DataLoaderManger backed by a cache of up to 50 items. The
 * current account's list is replaced wholesale from the server and announced with a broadcast.
 * Sign-up, donation, cancel and sign-in calls send a separate data-change broadcast only after the
 * server reports success. Their Observable forms run the call on an IO thread and deliver the
 * result on the main thread.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.OrgActivityDal;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.list.OrgActivityList;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.util.DataCacheManager;
import com.valdevio.im.dataFramework.webService.OrgActivityService;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.rj.framework.structs.ResultEx;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrgActivityManager extends ManagerBase<OrgActivity> {
    private OrgActivityService webService;
    private static OrgActivityManager instance;
    private DataLoaderManger dataLoaderManger;
    private DataCacheManager<String, OrgActivity> cache;
    /**
     * Capacity handed to the DataCacheManager when the constructor builds it; changing the field
     * afterwards does not resize an existing cache.
     */
    private int cacheMaxCount = 50;//最大缓存数量

    public static OrgActivityManager getInstance() {
        if (instance == null)
            instance = new OrgActivityManager(AppManager.getContext());
        return instance;
    }

    private OrgActivityManager(Context context) {
        super(context);
        this.servicePath = Config.getOrgActivityPath();
        this.webService = new OrgActivityService();
        //初始化缓存区
        cache = new DataCacheManager<>(cacheMaxCount);
        //初始化加载管理器
        dataLoaderManger = new DataLoaderManger(getImApplication().getExecutorService(), cache) {
            // The loader was given the application's executor and this manager's cache; this hook
            // sends every load through getItemFromDistAndServer, so it must not be expected to run
            // on the UI thread.
            @Override
            protected Object loadData(String key) {
                return getItemFromDistAndServer(key);
            }

            // Supplies an OrgActivity built from the key alone.
            @Override
            protected Object buildEmputItem(String key) {
                return new OrgActivity(key);
            }
        };

    }

    public DataLoaderManger getDataLoaderManger() {
        return dataLoaderManger;
    }

    public OrgActivityService getWebService() {
        return this.webService;
    }

    @Override
    protected DalBase<OrgActivity> createDal(Context context) {
        return new OrgActivityDal(context);
    }

    /**
     * 直接从本地和服务端获取数据 注意：在后台运行
     *
     * @param keyId
     * @return
     */
    public OrgActivity getItemFromDistAndServer(String keyId) {
        // The local row wins; only when get returns null is the server asked, and its result is
        // passed to save so a later lookup of the same key can be answered from storage.
        OrgActivity item=get(keyId);
        if (item==null) {
            item = getWebService().getOrgActivityFromService(keyId);
            this.save(item);
        }
        return item;
    }


    /**
     * Returns only rows whose ParentAccount equals the current account id; updateMyList stamps
     * that column, so this reads back what it stored.
     */
    public OrgActivityList getMyList() {
        return (OrgActivityList) dal.getList("ParentAccount=?",
                new String[]{getCurrentAccountId()});
    }

    public void deleteMyList() {
        dal.delete("ParentAccount=?",
                new String[]{getCurrentAccountId()});
    }

    public void updateMyList(List<OrgActivity> list) {
        // Deleting before adding means the stored list is replaced rather than merged, and a null
        // or empty list leaves the account with no rows at all.
        deleteMyList();
        if (list != null && list.size() > 0) {
            String accountId = getCurrentAccountId();
            // Each item is tagged with the current account before insertion so getMyList and
            // deleteMyList can find it by ParentAccount.
            for (OrgActivity item : list)
                item.setParentAccount(accountId);
            dal.addList(list);
        }
    }

    public void updateMyList() {
        OrgActivityList list = getWebService().getHomeOrgActivityListFromService();
        // A null reply from the service leaves the stored list untouched and sends no broadcast;
        // any non-null list, even an empty one, replaces the stored rows and is broadcast.
        if (list != null) {
            updateMyList(list);
            sendMyOrgActivityChangeBroadcast(list);
        }
    }

    private void sendMyOrgActivityChangeBroadcast(OrgActivityList list) {
        Intent intent = new Intent("com.valdevio.im.INTENT_MYORG_ACTIVITY_CHANGE");
        // The whole new list travels in the org_activity_list extra of the intent.
        intent.putExtra("org_activity_list", list);
        BroadcastHelper.sendBroadcast(mContext, intent);
    }
    private void sendMyOrgActivityAboutDataChangeBroadcast() {
        Intent intent = new Intent("com.valdevio.im.INTENT_MYORG_ACTIVITY_ABOUNT_DATA_CHANGE");
        BroadcastHelper.sendBroadcast(mContext, intent);
    }
    public ResultEx signUp(String activityId, String issueIds) {
        ResultEx result = getWebService().signUpToService(activityId, issueIds);
        // The broadcast goes out only for a non-null successful result; a failed or null result is
        // still returned to the caller as is.
        if (result != null && result.isSuccess())
            sendMyOrgActivityAboutDataChangeBroadcast();
        return result;
    }
    public ResultEx addDonation(String activityId, double pay,String remark) {
        ResultEx result = getWebService().addDonationToService(activityId, pay, remark);
        if (result != null && result.isSuccess())
            sendMyOrgActivityAboutDataChangeBroadcast();
        return result;
    }
    public ResultEx cancelSign(String activityId) {
        ResultEx result = getWebService().cancelSignUpToService(activityId);
        if (result != null && result.isSuccess())
            sendMyOrgActivityAboutDataChangeBroadcast();
        return result;
    }
    public ResultEx signIn(String activityId) {
        // Unlike the other server calls here, sign-in also sends the current account id.
        ResultEx result = getWebService().signIn(activityId,getCurrentAccountId());
        if (result != null && result.isSuccess())
            sendMyOrgActivityAboutDataChangeBroadcast();
        return result;
    }
public Observable<ResultEx> signInObservable(final String activityId) {
        // Creates a cold Observable: each subscription runs signIn on an IO scheduler thread, then
        // emits its single result, possibly null, and completes on the Android main thread.
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {

                    @Override
                    public void call(final Subscriber<? super ResultEx> subscriber) {
                        ResultEx result = signIn(activityId);
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                }).
                subscribeOn(Schedulers.io()).//运行为子线程方式
                observeOn(AndroidSchedulers.mainThread());//表示回调方式运行在UI线程
    }
    public Observable<ResultEx> cancelSignInObservable(final String activityId) {
        // Same pattern as signInObservable, but cancelSign is what runs in the background.
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {

                    @Override
                    public void call(final Subscriber<? super ResultEx> subscriber) {
                        ResultEx result = cancelSign(activityId);
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                }).
                subscribeOn(Schedulers.io()).//运行为子线程方式
                observeOn(AndroidSchedulers.mainThread());//表示回调方式运行在UI线程
    }
    public Observable<ResultEx> cancelSignUpObservable(final String activityId) {
        // Also runs cancelSign, so subscribing to it behaves the same as cancelSignInObservable.
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {

                    @Override
                    public void call(final Subscriber<? super ResultEx> subscriber) {
                        //去后台运行
                        ResultEx result = cancelSign(activityId);
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                }).
                subscribeOn(Schedulers.io()).//运行为子线程方式
                observeOn(AndroidSchedulers.mainThread());//表示回调方式运行在UI线程
    }
    public boolean checkActivity(String keyId) {
        boolean res=true;
        return res;
    }

}
