/*
 * Base activity for a paged list with swipe-to-refresh at the top and a load-more footer at the
 * bottom, where subclasses supply the adapter, the display setup and the data calls. init wires
 * the views, turns both pull directions on and starts a first load. Each background pass is tagged
 * ACTION_LOAD or ACTION_REFRESH: a load asks loadData for rows starting at the adapter's current
 * count, and a refresh asks from zero. onPostExecute sends successful results to onLoadData or
 * onRefreshData, then stops the spinner or updates the footer, turning paging off when the result
 * carries ErrorCode.NOMORE.
 */
package com.valdevio.im.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.util.ErrorCode;
import com.valdevio.im.widget.refreshList.LoadmoreListView;
import com.rj.framework.structs.ResultEx;

/**
 * 带刷新的list使用方法
 * 1.在init方法中调用setPullMode设置刷新方式
 */
public abstract class RefreshListActivityBase2 extends ImActivityBase implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Action codes that doInBackground and onPostExecute branch on; only ACTION_LOAD continues
     * from the current row count.
     */
    public static final int ACTION_LOAD = 0;
    public static final int ACTION_REFRESH = 1;

    /**
     * Modes for setPullMode; any value outside 0 to 3, PULL_MODE_NONE included, falls to the
     * default branch and turns all pulling off.
     */
    public static final int PULL_MODE_NONE = -1;
    public static final int PULL_MODE_BOTH = 0;
    public static final int PULL_MODE_START_REFRESH = 1;
    public static final int PULL_MODE_START_MORE = 2;
    public static final int PULL_MODE_END_MORE = 3;



    protected LoadmoreListView lv_list;
    protected SwipeRefreshLayout srl_refresh;
    protected BaseAdapter adapter;
    protected int pageSize = 10;
    /**
     * True until the first onPreExecute, which uses it to put the footer into its loading state
     * exactly once.
     */
    protected boolean isFrist = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overridable hook so a subclass can use another layout, which must still hold views with
        // ids srl_refresh and list of the cast types, because init looks them up by id.
        setContentView();
        init();
    }

    protected void setContentView()
    {
        setContentView(R.layout.activity_default_list2);
    }

    public void hideDivider()
    {
        lv_list.setDivider(null);
        lv_list.setDividerHeight(0);
    }


    @Override
    public void init() {
        super.init();
        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(this);
        lv_list = (LoadmoreListView) findViewById(R.id.list);
        // Both directions are on by default; a subclass changes this by calling setPullMode again.
        setPullMode(PULL_MODE_BOTH);

        lv_list.setOnBottomListener(this);
        // The adapter has to exist before firstLoad runs, because getStart reads its count to pick
        // the offset.
        adapter = createAdapter();
        lv_list.setAdapter(adapter);
        setupShow();
        firstLoad();
    }

    /*视图完成初始化，首次加载数据，适合分页加载*/
    public void firstLoad()
    {
        asyncWork(ACTION_LOAD);
    }

    public void setPullMode(int type) {
        switch (type) {
            case PULL_MODE_BOTH:
                srl_refresh.setEnabled(true);
                lv_list.setOnBottomListener(this);
                break;
            case PULL_MODE_START_REFRESH:
                srl_refresh.setEnabled(true);
                lv_list.setOnBottomListener(null);
                lv_list.setOnTopListener(null);
                break;
            case PULL_MODE_START_MORE:
                srl_refresh.setEnabled(false);
                lv_list.setOnBottomListener(null);
                lv_list.setOnTopListener(this);
                break;
            case PULL_MODE_END_MORE:
                srl_refresh.setEnabled(false);
                lv_list.setOnBottomListener(this);
                lv_list.setOnTopListener(null);
                break;
            default:
                srl_refresh.setEnabled(false);
                lv_list.setOnBottomListener(null);
                lv_list.setOnTopListener(null);
                break;
        }
    }

    public void refreshList() {
        // Posting to the refresh view defers the spinner and the reload until the view's message
        // queue runs, so this can be called before layout finishes.
        srl_refresh.post(new Runnable() {
            @Override
            public void run() {
                srl_refresh.setRefreshing(true);
                asyncWork(ACTION_REFRESH);
            }
        });
    }

    public void loadMore() {
        asyncWork(ACTION_LOAD);
    }

    /**
     * Only the first call does anything: it runs the parent's pre-step, clears isFrist and starts
     * the footer's loading state by hand, since no footer tap began that load. Later calls skip
     * the parent's pre-step.
     */
    protected void onPreExecute(int action) {
        /*第一次加载的时候，手动调用分页数据加载*/
        if(isFrist)
        {
            super.onPreExecute(action);
            isFrist=false;
            lv_list.setIsSetup(true);
            lv_list.onBottomBegin();
        }
    }

    /**
     * The next page starts after the rows already shown; with 20 rows in the adapter, a load calls
     * loadData(20).
     */
    protected int getStart() {
        return adapter.getCount();
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        int start = 0;
        if (action == ACTION_LOAD) {
            start = getStart();
        }

        return loadData(start);
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        boolean hasMore = true;
        if (result != null) {
            if (result.isSuccess()) {
                if (action == ACTION_LOAD) {
                    onLoadData(result);
                } else {
                    onRefreshData(result);
                }
            }
            // NOMORE is checked whether or not the call succeeded, so a failed result with that
            // code also ends paging.
            if (result.getErrorCode() == ErrorCode.NOMORE) {
                hasMore = false;
            }
        }

        // A refresh only stops the spinner; a load reports hasMore to the footer, so a null result
        // leaves paging enabled.
        if (action == ACTION_REFRESH) {
            srl_refresh.setRefreshing(false);
        } else {
            lv_list.onBottomComplete(hasMore, true);
        }
    }

    @Override
    public void onClick(View v) {
        //进入按传手动调用onBottom
        lv_list.setIsSetup(true);
        lv_list.onBottomBegin();
        loadMore();
    }

    @Override
    public void onRefresh() {
        refreshList();
    }


    protected abstract BaseAdapter createAdapter();

    protected abstract void setupShow();

    protected abstract ResultEx loadData(int start);

    protected abstract void onLoadData(ResultEx result);

    protected abstract void onRefreshData(ResultEx result);

}
