/*
 * Loads meetings by key from the local table first and the organization web service second, saving
 * any fetched meeting and keeping up to ten in a small cache. A DataLoaderManger bound to that
 * cache runs loads on the application's executor and can build an empty Meeting from a key.
 * getAndUpdateMeeting always asks the service and delivers on the main thread.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.MeetingDal;
import com.valdevio.im.dataFramework.model.Meeting;
import com.valdevio.im.dataFramework.util.DataCacheManager;
import com.valdevio.im.dataFramework.webService.ImOrganizationWebService;
import com.valdevio.im.util.dataLoader.DataLoaderManger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MeetingManager extends ManagerBase<Meeting> {

    private static MeetingManager instance;
    /**
     * Declared before cache because field initializers run in order; placed below it, cache would
     * be built with 0.
     */
    private int cacheMaxCount = 10;
    private DataCacheManager<String, Meeting> cache = new DataCacheManager<String, Meeting>(cacheMaxCount);

    /**
     * This initializer runs after the base constructor, so getImApplication() already returns the
     * application here.
     */
    private DataLoaderManger dataLoaderManger = new DataLoaderManger(getImApplication().getExecutorService(), cache) {
        @Override
        protected Object loadData(String key) {
            return getItemFromDistAndServer(key);
        }

        @Override
        protected Object buildEmputItem(String key) {
            return new Meeting(key);
        }
    };


    private MeetingManager(Context context){
        super(context);
    }

    public static MeetingManager getInstance()
    {
        if (instance == null)
        {
            instance = new MeetingManager(AppManager.getContext());
        }
        return instance;
    }

    public DataLoaderManger getDataLoaderManger() {
        return dataLoaderManger;
    }

    public ImOrganizationWebService getWebService()
    {
        return ImOrganizationWebService.getInstance();
    }

    @Override
    protected DalBase<Meeting> createDal(Context context) {
        return new MeetingDal(context);
    }

    /**
     * A local hit is returned without being cached; only a meeting fetched from the service is
     * saved and cached. Returns null when neither source has it.
     */
    public Meeting getItemFromDistAndServer(String keyId) {
        Meeting item = get(keyId);
        if (item == null) {
            item = getWebService().getMeeting(keyId);
            if (item != null) {
                save(item);
                cache.add(item.getKeyId(), item);
            }
        }
        return item;
    }

    /**
     * Nothing runs until subscription; the fetch runs on an io thread, and a null result is still
     * emitted before completion.
     */
    public Observable<Meeting> getAndUpdateMeeting(final String keyId){
        return Observable.create(new Observable.OnSubscribe<Meeting>() {
            @Override
            public void call(Subscriber<? super Meeting> subscriber) {

                Meeting item = getWebService().getMeeting(keyId);
                if (item != null) {
                    save(item);
                    cache.add(item.getKeyId(), item);
                }

                subscriber.onNext(item);
                subscriber.onCompleted();

            }
        }) .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

}
