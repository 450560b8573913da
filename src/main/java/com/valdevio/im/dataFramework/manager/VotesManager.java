/*
 * Sends the current account's vote changes to the remote service. VotesManager is a lazily created
 * singleton on top of ManagerBase and uses a VotesDal as its data layer. The two Observable
 * methods wrap web-service calls so that the work runs on RxJava's io scheduler and the result
 * arrives on the Android main thread. Nothing is sent until a subscriber attaches. The *ToServer
 * methods call the same service directly on the caller's thread.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.VotesDal;
import com.valdevio.im.dataFramework.model.Votes;
import com.valdevio.im.dataFramework.model.queryResult.VotesResult;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.rj.framework.structs.ResultEx;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VotesManager extends ManagerBase<Votes> {
    private static VotesManager instance;

    /**
     * Builds the instance with the application context from AppManager on the first call, and
     * returns that same object on every later call.
     */
    public static VotesManager getInstance()
    {
        if(instance == null)
        {
            instance = new VotesManager(AppManager.getContext());
        }
        return instance;
    }

    private VotesManager(Context context) {
        super(context);
        // servicePath is assigned only after super(context) has returned, so code running inside
        // the base constructor still sees its earlier value.
        servicePath = Config.getFriendPath();
    }

    @Override
    protected DalBase<Votes> createDal(Context context) {
        // Hook for ManagerBase: supplies the data-access object bound to the given context.
        return new VotesDal(context);
    }

    public CommonService getWebService()
    {
        return CommonService.getInstance();
    }

    /**
     * Each subscription makes one deleteVote call that pairs the current account id with targetId,
     * emits that single ResultEx and then completes. The account id is read at subscribe time on
     * the io thread, not when the Observable is built.
     */
    public Observable<ResultEx> deleteVoteObservable(final String targetId) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().deleteVote(getCurrentAccountId(),targetId);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<VotesResult> addVoteObservable(final String targetId) {
        return Observable.create(new Observable.OnSubscribe<VotesResult>() {
            @Override
            public void call(Subscriber<? super VotesResult> subscriber) {
                // A fresh Votes is built on each subscription, with the current account as user
                // and targetId as the post.
                final Votes item = new Votes();
                item.setUserId(getCurrentAccountId());
                item.setPostId(targetId);
                VotesResult result = getWebService().addVote(item);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs on the calling thread, unlike the Observable variants, which move the service call to
     * the io scheduler.
     */
    public VotesResult addVoteToServer(Votes entity) {
        return getWebService().addVote(entity);
    }

    /**
     * Uses the one-argument deleteVote with a record key, whereas deleteVoteObservable passes an
     * account id and a target id.
     */
    public ResultEx deleteVoteToServer(String keyId) {
        return getWebService().deleteVote(keyId);
    }

}
