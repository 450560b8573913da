/*
 * Shows the current user's payment records as a paged list: loadData fetches one page of pageSize
 * items from the web service and wraps it in a ResultEx, then onRefreshData replaces the adapter's
 * rows with that page and onLoadData appends it.
 */
package com.valdevio.im.activity.personal;

import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.PayAdapter;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.list.PayList;
import com.rj.framework.structs.ResultEx;

/**
 * 我的支付
 */
public class MyPayActivity extends RefreshListActivityBase {

    private PayAdapter adapter;

    @Override
    protected void setupShow() {
        tb_bopbar.setTitle(R.string.title_activity_my_pay);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter starts with an empty PayList and is kept in a field so that both result
        // callbacks can fill the same instance.
        adapter = new PayAdapter(this, new PayList());
        return this.adapter;
    }

    @Override
    protected ResultEx loadData(int index) {
        ResultEx resultEx = new ResultEx();
        // A null list leaves the ResultEx unsuccessful, so neither callback touches the adapter.
        PayList list = OrgActivityManager.getInstance().getWebService().getMyPayListFromService(index, pageSize);
        if(list!=null) {
            resultEx.setSuccess(true);
            resultEx.setTag(list);
        }
        return resultEx;
    }

    @Override
    protected void onRefreshData(ResultEx resultEx) {
        if(resultEx!=null && resultEx.isSuccess()) {
            PayList list = (PayList)resultEx.getTag();
            // Clearing first makes a refresh replace the rows instead of adding a duplicate copy.
            this.adapter.clear();
            this.adapter.addAll(list);
        }
    }

    @Override
    protected void onLoadData(ResultEx resultEx) {
        if(resultEx!=null && resultEx.isSuccess()) {
            PayList list = (PayList)resultEx.getTag();
            this.adapter.addAll(list);
        }
    }
}
