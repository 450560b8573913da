/*
 * Shows the finance or team-buying product list chosen by the type extra, with ads for the same
 * type from ADManager. Loading uses the base class's action-based background work: init starts
 * ACTION_LOAD and a pull-down starts ACTION_REFRESH. Both fetch the whole list for the type rather
 * than a page. onPostExecute adds the result, clearing first on refresh, and a row tap opens the
 * product through LinkUtils.
 */
package com.valdevio.im.activity.serviceProduct;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.ServiceProductAdapter2;
import com.valdevio.im.dataFramework.manager.ADManager;
import com.valdevio.im.dataFramework.manager.ServiceProductManager;
import com.valdevio.im.dataFramework.model.ServiceProduct;
import com.valdevio.im.dataFramework.model.list.ADList;
import com.valdevio.im.dataFramework.model.list.ServiceProductList;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.rj.framework.structs.ResultEx;

public class ServiceProductListActivity extends ImActivityBase implements AdapterView.OnItemClickListener {

    public static final int ACTION_LOAD = 0;
    public static final int ACTION_REFRESH = 1;

    public static final String PARAME_TYPE = "type";

    private int pageSize = 10;

    private int type;

    protected PullToRefreshListView ptr_list;
    protected ListView lv_list;
    private ServiceProductAdapter2 adapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_product_list);
        init();
    }

    @Override
    public void init() {
        super.init();
        // TYPE_FINANCE shows the finance title and any other value shows team buying. The same type
        // picks the ad list and the product list.
        type = getIntent().getIntExtra(PARAME_TYPE, ServiceProduct.TYPE_FINANCE);
        if (type == ServiceProduct.TYPE_FINANCE) {
            tb_bopbar.setTitle(R.string.menu_finance);
        } else {
            tb_bopbar.setTitle(R.string.menu_team_buying);
        }

        ptr_list = (PullToRefreshListView) findViewById(R.id.list);


        // Only pulling from the start works, so the handler below sees only pull-downs, which call
        // asyncWork(ACTION_REFRESH).
        ptr_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptr_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                asyncWork(ACTION_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                asyncWork(ACTION_LOAD);
            }
        });

        lv_list = ptr_list.getRefreshableView();

        // Ads for the type are read once at start, and setShowAD(true) lets the adapter show them
        // together with the products.
        ADList adList = ADManager.getInstance().getList(type);

        adapter = new ServiceProductAdapter2(this, new ServiceProductList(), adList);
        adapter.setShowAD(true);
        lv_list.setAdapter(adapter);



        lv_list.setOnItemClickListener(this);

        // The first load runs when the screen opens, before any pull.
        asyncWork(ACTION_LOAD);
    }


    private boolean isFrist = true;
    @Override
    protected void onPreExecute(int action) {
        // Only the first run calls the base onPreExecute. isFrist then turns false, so every later
        // load or refresh skips it.
        if (isFrist) {
            super.onPreExecute(action);
            isFrist = false;
        }
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx resultEx = new ResultEx();
        // The same full list for type is fetched whatever the action; load and refresh differ only
        // in onPostExecute.
        ServiceProductList listEx = ServiceProductManager.getInstance().getWebService().getAllSeriveProductListFromService(type);
        // A null or empty list leaves success false, so onPostExecute keeps the current rows.
        if (listEx != null && listEx.size() > 0) {
            resultEx.setSuccess(true);
            resultEx.setTag(listEx);
        }



        return resultEx;
    }


    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // This runs before the success check, so the pull indicator resets even when the fetch
        // fails.
        ptr_list.onRefreshComplete();

        if (result.isSuccess()) {
            ServiceProductList listEx = (ServiceProductList)result.getTag();
            // A refresh replaces the rows, while the initial ACTION_LOAD adds them to the empty
            // adapter.
            if (action == ACTION_REFRESH) {
                adapter.clear();
            }
            adapter.addAll(listEx);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ServiceProduct item = (ServiceProduct) parent.getItemAtPosition(position);
        // The row at the tapped position is cast to ServiceProduct and passed to LinkUtils to
        // open.
        LinkUtils.openServiceProduct(this, item);
    }
}
