/*
 * Lists countries for selection on top of SignSelectItemActivity, filling a shared list once
 * CommonService.getZone has been fetched. The zone list is read on an io thread and delivered on
 * the main thread, where it is added to items and the adapter is notified.
 */
package com.valdevio.im.activity.common;

import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.adapter.SelectItemListAdapter2;
import com.valdevio.im.dataFramework.model.SelectBase;
import com.valdevio.im.dataFramework.model.list.CountryList;
import com.valdevio.im.dataFramework.webService.CommonService;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CountrySelectActivity extends SignSelectItemActivity {

    public static final String PARAME_KEY_SELECTED ="selected";
    private List<SelectBase> items;

    @Override
    public void init() {
        // Assigned before super.init() so that any getDataList or createAdapter call made during
        // the base setup gets the same non-null list that loadData later fills.
        items=new ArrayList<SelectBase>();
        super.init();
        loadData();
    }

    @Override
    protected List<SelectBase> getDataList() {
        return items;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter wraps items itself, so loadData only has to add to that list and notify.
        return new SelectItemListAdapter2(this,items);
    }

    private void loadData(){
        showProgress(true);
        Observable.create(new Observable.OnSubscribe<CountryList>() {
            @Override
            public void call(Subscriber<? super CountryList> subscriber) {
                // Runs on an io-scheduler thread because of subscribeOn below; the result is then
                // handed to the main thread.
                CountryList list= CommonService.getInstance().getZone();
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CountryList>() {
            @Override
            public void call(CountryList countries) {
                showProgress(false);
                items.addAll(countries);
                // Items were added to the list the adapter already holds, so a change notification
                // is enough to redraw.
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected String getShowTitle() {
        return getString(R.string.title_activity_country_select);
    }
}
