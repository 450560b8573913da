/*
 * Shows the chat messages of one conversation that match a search string and lets the user open
 * any hit in its surrounding history. onCreate builds the pull-to-refresh list, reads the search
 * string, conversation member and chat type from the intent, and then starts asyncWork.
 * doInBackground queries ImChatMessageManager with those two strings, and onPostExecute hands a
 * non-null result to the adapter and ends the refresh indicator. Pulling from the end runs the
 * same query again. Tapping a row starts ChatHistoryActivity for that message.
 */
package com.valdevio.im.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.adapter.HistoryChatAdapter;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.model.IChatObject;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.list.IMChatMessageList;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.rj.framework.structs.ResultEx;

/**
 * 搜索聊天记录结果
 */
public class HistoryMessagesSearchResultActivity extends ChatActivityBase implements
        AdapterView.OnItemClickListener {

    /**
     * Created in initView with no list; it receives its rows only through updateList in
     * onPostExecute.
     */
    private HistoryChatAdapter adapter;

    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;

    private String searchValue;
    private String chatmember;
    private int chatType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are built before the intent extras are read, and asyncWork comes last because
        // doInBackground needs chatmember and searchValue.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        this.init();
        this.initView();

        //获取 搜索内容 & chatmeber
        Intent intent = getIntent();
        searchValue = intent.getStringExtra("searchValue");
        chatmember = intent.getStringExtra("chatmember");
        // The chat type defaults to IChatObject.CHATTYPE_ACCOUNT when the caller leaves it out; it
        // is only passed on to ChatHistoryActivity.
        chatType = intent.getIntExtra("chattype", IChatObject.CHATTYPE_ACCOUNT);

        asyncWork();
    }

    private void initView() {
        //PullToRefreshListView start
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.search_result_list);

        // Only the end of the list can be pulled, and the three labels below are set for that
        // end's loading layout.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.pull_to_refresh_pull_loadmore_label));
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel(getString(R.string.loading));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.pull_to_refresh_release_loadmore_label));
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // When asyncWork returns false, no onPostExecute follows to call
                // onRefreshComplete, so the indicator is stopped here.
                if (!asyncWork()) {
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        });
        //PullToRefreshListView end

        listView = mPullRefreshListView.getRefreshableView();
        adapter = new HistoryChatAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onTopbarBtnClick(int key) {
        // Every top-bar key closes the screen, whatever its value.
        finish();
    }

    public String getSearchValue() {
        return this.searchValue;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx res = new ResultEx();

        int count = adapter.getCount();
        ImChatMessageManager manager = new ImChatMessageManager(this);
        // Each call fetches the whole match list for this member and search string, not a page, so
        // a pull-to-load just repeats the same query.
        IMChatMessageList newData = manager.getListBySerachvalue(chatmember, searchValue);
        // A null list leaves success false, and onPostExecute then keeps the rows already shown.
        if (newData != null) {
            res.setSuccess(true);
            res.setTag(newData);
        }
        return res;
    }

    @Override
    protected void onPreExecute(int action) {
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if (result != null && result.isSuccess()) {
            IMChatMessageList newData = (IMChatMessageList) result.getTag();
            if (newData != null) {
                adapter.updateList(newData);
            }
        }
        // Runs on success and on failure, so the pull indicator always ends.
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表有头部视图，位置需减一
        IMChatMessage message = adapter.getItem(position - 1);

        // The tapped message goes under "message", the conversation member under "voip" and the
        // chat type under "type".
        Intent intent = new Intent(this, ChatHistoryActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("voip", chatmember);
        intent.putExtra("type", chatType);

        startActivity(intent);
    }
}
