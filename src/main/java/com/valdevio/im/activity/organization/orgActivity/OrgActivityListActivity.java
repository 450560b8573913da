/*
 * Lists the activities of one organization in a pull-to-refresh list, paged by item offset.
 * Pull-up appends the next page, starting at the current item count. Pull-down clears the adapter
 * first, so the same offset logic starts again from 0. queryListData is the one place where the
 * offset becomes a service call, and it is protected and overridable. Tapping a row opens the
 * detail screen with the selected activity.
 */
package com.valdevio.im.activity.organization.orgActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.OrgActivityAdapter;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.list.OrgActivityList;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.rj.framework.structs.ResultEx;

/**
 * 组织活动列表
 */
public class OrgActivityListActivity extends ImActivityBase implements AdapterView.OnItemClickListener{

    /**
     * Intent extra holding the organization id passed to every list query.
     */
    public static final String PARAME_KEY_ORGID = "orgId";
    private PullToRefreshListView mPullRefreshListView;
    private ListView lv_list;
    protected OrgActivityAdapter adapter;
    protected String orgId;
    /**
     * Page size sent with each query; also the step by which the offset grows after a full page.
     */
    protected int pagesize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgactivity_list);

        init();
    }

    @Override
    public void init() {
        super.init();

        orgId = getIntent().getStringExtra(PARAME_KEY_ORGID);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.orgactivity_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                asyncWork();
            }
        });


        lv_list = mPullRefreshListView.getRefreshableView();
        lv_list.setOnItemClickListener(this);

        adapter = new OrgActivityAdapter(this, new OrgActivityList());
        lv_list.setAdapter(adapter);

        asyncWork();
    }

    private void refreshData(){
        // Clearing before the request makes doInBackground read a count of 0, so the reload starts
        // at offset 0. Unlike the dynamics screen, the list is empty while loading and stays empty
        // if the request fails.
        adapter.clear();
        asyncWork();
    }


    protected OrgActivityList queryListData(int start){
        return OrgActivityManager.getInstance().getWebService().getOrgActivityListFromService(orgId, start, pagesize);
    }

    @Override
    protected void onPreExecute(int action) {
        // Shows the refreshing indicator from code only for the first request, which starts in
        // init rather than from a pull gesture.
        if(isfrist){
            isfrist=false;
            mPullRefreshListView.showRefreshing();
        }
    }

    private boolean isfrist = true;

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx resultEx = new ResultEx();

        // The offset is the number of items already loaded. For example, with 20 items shown and
        // pagesize 10, the query asks for items starting at 20.
        int start = adapter.getCount();
        OrgActivityList list = queryListData(start);
        if(list!=null){
            resultEx.setSuccess(true);
            resultEx.setTag(list);
        }

        return resultEx;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        // A failed query appends nothing, but the refresh indicator is still completed below.
        if(result.isSuccess()){
            OrgActivityList list = (OrgActivityList) result.getTag();
            adapter.addAll(list);
        }

        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked ListView position is reduced by one before the adapter lookup; a null item
        // is ignored.
        OrgActivity item = adapter.getItem(position - 1);
        if(item!=null){
            Intent intent = new Intent(this, OrgActivityDetailActivity.class);
            // The whole activity object is passed as a serializable extra under "item".
            intent.putExtra("item", item);
            startActivity(intent);
        }
    }
}
