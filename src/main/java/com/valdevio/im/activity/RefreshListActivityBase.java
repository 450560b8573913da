/*
 * Base for list screens backed by a pull-to-refresh ListView that load data through the async-task
 * hooks. onCreate sets the layout, then init finds the list, enables pulling in both directions,
 * creates the adapter, calls setupShow and starts the first load. Each pull, refreshList or
 * loadMore runs asyncWork with ACTION_REFRESH or ACTION_LOAD. doInBackground turns the action into
 * a start offset for loadData, and onPostExecute routes successful results to onRefreshData or
 * onLoadData and always ends the pull indicator. Subclasses supply the adapter, the loader, the
 * two result handlers and setupShow.
 */
package com.valdevio.im.activity;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.rj.framework.structs.ResultEx;

/**
 * 下拉列表基类
 *
 */
public abstract class RefreshListActivityBase extends ImActivityBase {
    /**
     * Modes accepted by setPullMode; any value it does not match, PULL_MODE_NONE included,
     * disables pulling.
     */
    public static final int PULL_MODE_BOTH = 0;

    public static final int PULL_MODE_START_REFRESH = 1;        //顶部刷新
    public static final int PULL_MODE_START_MORE = 2;  //顶部加载更多
    public static final int PULL_MODE_END_MORE = 3;        //底部加载更多
    public static final int PULL_MODE_NONE = -1;        //禁用

    public static final int ACTION_LOAD = 0;        //加载更多
    public static final int ACTION_REFRESH = 1;        //刷新

    /**
     * True until the first task's onPreExecute, so only the first load shows the refreshing
     * indicator from code.
     */
    protected boolean isFrist = true;
    protected BaseAdapter adapter;
    protected PullToRefreshListView ptr_list;
    protected ListView lv_list;


    /**
     * Page size, 10 by default; the base class passes only a start offset to loadData.
     */
    protected int pageSize = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, which looks up R.id.list; an overriding
        // setContentView must supply a layout with that id.
        setContentView();
        init();
    }

    protected void setContentView() {
        setContentView(R.layout.activity_default_list);
    }

    public void hideDivider() {
        lv_list.setDivider(null);
        lv_list.setDividerHeight(0);
    }

    @Override
    public void init() {
        super.init();
        this.ptr_list = (PullToRefreshListView) findViewById(R.id.list);
        // Needs ptr_list found just above; subclasses can call setPullMode again later to change
        // the mode.
        setPullMode(PULL_MODE_BOTH);

        this.lv_list = this.ptr_list.getRefreshableView();
        // The adapter must exist before firstLoad, because getStart reads its count.
        this.adapter = createAdapter();
        this.lv_list.setAdapter(this.adapter);
        setupShow();
        // The first load uses ACTION_LOAD, so with an empty adapter loadData gets start 0.
        firstLoad();
    }

    public void firstLoad(){
        asyncWork(ACTION_LOAD);
    }



    /**
     * 设置下拉模式
     */
    public void setPullMode(int mode) {
        switch (mode) {
            case PULL_MODE_START_REFRESH:
                // Only the start edge can be pulled, so in practice only the pull-down handler
                // fires and it refreshes from offset 0.
                this.ptr_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                this.ptr_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        asyncWork(ACTION_REFRESH);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        asyncWork(ACTION_LOAD);
                    }
                });
                break;
            case PULL_MODE_BOTH:
                this.ptr_list.setMode(PullToRefreshBase.Mode.BOTH);
                this.ptr_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        asyncWork(ACTION_REFRESH);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        asyncWork(ACTION_LOAD);
                    }
                });
                break;

            case PULL_MODE_START_MORE:
                // The start-side labels switch to load-more text because pulling down here appends
                // with ACTION_LOAD instead of refreshing.
                ptr_list.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_to_refresh_pull_loadmore_label));// 刚下拉时显示的提示
                ptr_list.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.loading));// 刷新时显示的提示
                ptr_list.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_refresh_release_loadmore_label));// 下来达到一定距离时，显示的提示

                this.ptr_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                this.ptr_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        asyncWork(ACTION_LOAD);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                    }
                });
                break;
            case PULL_MODE_END_MORE:
                // The end-side labels get load-more text; only pulling up at the end triggers
                // ACTION_LOAD.
                ptr_list.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_pull_loadmore_label));// 刚上拉时显示的提示
                ptr_list.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));// 刷新时显示的提示
                ptr_list.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_release_loadmore_label));// 上拉达到一定距离时，显示的提示
                this.ptr_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                this.ptr_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        asyncWork(ACTION_LOAD);
                    }
                });
                break;

            default:
                // No listener is set, so no pull gesture starts a task.
                this.ptr_list.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
        }

    }

    public void refreshList() {
        asyncWork(ACTION_REFRESH);
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        asyncWork(ACTION_LOAD);
    }

    @Override
    protected void onPreExecute(int action) {
        // Later tasks need no call here, since a user pull already shows the indicator.
        if (isFrist) {
            this.ptr_list.showRefreshing();
            isFrist = false;
        }

    }

    protected int getStart(){
        // The offset is the number of items already in the adapter, e.g. after 20 items are loaded
        // the next load starts at 20.
        return adapter.getCount();
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // Refresh always starts from 0, e.g. after 30 items are loaded a refresh still calls
        // loadData(0).
        int start = 0;
        if (action == ACTION_LOAD) {
            start = getStart();
        }
        return loadData(start);
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // Null or failed results reach neither handler, so the adapter is left untouched.
        if (result != null && result.isSuccess()) {
            if (action == ACTION_LOAD) {
                onLoadData(result);
            } else {
                onRefreshData(result);
            }
        }

        // Called whatever the outcome, so the pull indicator stops even when the load fails.
        this.ptr_list.onRefreshComplete();

    }


    protected abstract BaseAdapter createAdapter();

    /**
     * Receives a successful result that was loaded with start 0.
     */
    protected abstract void onRefreshData(ResultEx result);

    /**
     * Receives a successful result that was loaded with the adapter's current count as the start.
     */
    protected abstract void onLoadData(ResultEx result);

    /**
     * Runs inside doInBackground; start is 0 for a refresh or getStart() for a load, and the
     * returned result is handed to onPostExecute.
     */
    protected abstract ResultEx loadData(int start);

    protected abstract void setupShow();


}
