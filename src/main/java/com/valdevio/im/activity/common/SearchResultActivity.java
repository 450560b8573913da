/*
 * Abstract base for paged search-result lists that load more on a pull from the end. onCreate sets
 * the page size, init wires the views and copies the incoming term into the input field, and
 * initView attaches the pull listener and the subclass adapter. After that a first load runs if it
 * was requested. Each load goes through asyncWork: doInBackground calls loadData, which asks the
 * subclass for rows from the current row count onward, and onPostExecute appends them and ends the
 * refresh indicator. search() clears the rows so paging restarts at offset 0.
 */
package com.valdevio.im.activity.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.rj.framework.exception.NetWorkException;
import com.rj.framework.structs.ResultEx;

import java.util.List;

public abstract class SearchResultActivity extends ChatActivityBase implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    /**
     * When true in the starting intent, onCreate starts the first load without waiting for user
     * input.
     */
    public static final String PARAME_KEY_LOADDEFAULT = "loadDefaultDate";  //从页面参数取是否加载默认数据项。
    public static final String PARAME_KEY_SEARCHVALUE = "searchValue";      //从页面参数取检索字符串

    protected EditText et_search;
    protected ArrayAdapter adapter;
    protected ListView listView;
    protected PullToRefreshListView mPullRefreshListView;

    /**
     * Replaced by AppConfig.SearchPageSize in onCreate before init, so subclass init code sees the
     * configured value.
     */
    protected int pageSize = 10;   //数据页大小
    protected boolean isLoadDefalutDate = false;

    private boolean isFrist = true;          //该值用作第一次加载数据时弹出等待框，其他情况不必弹出。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // The loading steps run in this order on purpose. loadData reads adapter.getCount(), and
        // that adapter only exists after initView, so loadDefaultData has to come last.
        this.pageSize = AppConfig.SearchPageSize;
        init();
        initView();

        loadDefaultData();
    }

    //加载默认数据
    protected  void loadDefaultData() {
        if(isLoadDefalutDate)
        {
            this.asyncWork();
        }
    }


    @Override
    public void init()
    {
        super.init();

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.search_result_list);
        listView =mPullRefreshListView.getRefreshableView();
        listView.setDividerHeight(0);

        // Read in init so the flag is set before loadDefaultData checks it.
        isLoadDefalutDate = getIntent().getBooleanExtra(PARAME_KEY_LOADDEFAULT, false);
        et_search = tb_bopbar.getInputEditText();
        et_search.setOnEditorActionListener(this);

        // This literal is the same string as PARAME_KEY_SEARCHVALUE, so the term that
        // SearchActivity passes ends up in the input field.
        String searchValue = getIntent().getStringExtra("searchValue");
        if(searchValue != null && !searchValue.isEmpty())
        {
            et_search.setText(searchValue);
            // Puts the cursor after the copied term so further typing appends to it.
            et_search.setSelection(searchValue.length());
        }
    }

    @Override
    public void onTopbarBtnClick(int key)
    {
        // Key 1000 closes the screen; any other top-bar key runs a fresh search.
        if(key == 1000)
        {
            this.finish();
        } else
        {
            //查找
            search();
        }
    }

    //初始化界面数据
    private void initView()
    {
        // Pulling from the end only triggers onLoadMore, which fetches the next page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setOnRefreshListener(onLoadMore);

        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    public String getSearchValue()
    {
        // Trimmed, so a term of only spaces counts as empty.
        return et_search.getText().toString().trim();
    }

    //创建Adapter
    protected abstract ArrayAdapter createAdapter();


    //加载数据
    protected abstract List loadData(String keyword, int start, int pageSize) throws NetWorkException;

    protected ResultEx loadData() {
        ResultEx res = new ResultEx();
        // With 20 rows already shown and pageSize 10, the next request asks for rows 20 to 29.
        int start = adapter.getCount();
        try {
            List newData = this.loadData(getSearchValue(), start, pageSize);
            if(newData != null && newData.size() > 0) {
                res.setSuccess(true);
                res.setTag(newData);
            } else {
                // An empty page counts as a failure with the empty-search message, even when
                // earlier pages are already shown.
                res.setSuccess(false);
                res.setMsg(getString(R.string.tips_search_return_empty));
            }
        } catch (NetWorkException ex)
        {
            res.setSuccess(false);
            res.setMsg(getString(R.string.tips_no_network));
        } catch (Exception e) {
            // Other failures are reported as unsuccessful with a generic message.
            res.setSuccess(false);
            res.setMsg(getString(R.string.send_error));
        }

        return res;
    }


    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // The action and params are ignored, so every background run does the same paged load.
        return loadData();
    }

    @Override
    protected void onPreExecute(int action) {
        // The base pre-execute step runs only on the first load after creation or after a new
        // search, which resets isFrist.
        if(isFrist){
            super.onPreExecute(action);
            isFrist = false;
        }
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        List newData = null;
        // Rows are appended only when checkResultErrorToast returns true for this result.
        if(this.checkResultErrorToast(result)) {
            newData = (List)result.getTag();
            if(newData != null) {
                adapter.addAll(newData);
            }
        }

        // The refresh indicator is completed whether the load succeeded or not.
        mPullRefreshListView.onRefreshComplete();
    }
    /*加载更多*/
    private PullToRefreshBase.OnRefreshListener<ListView> onLoadMore = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // When asyncWork returns false the indicator is completed here directly, because no
            // load is going to finish it.
            if(!asyncWork()) {
                mPullRefreshListView.onRefreshComplete();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted down by one before indexing the adapter, so list position 1 maps
        // to adapter item 0.
        Object item = adapter.getItem(position - 1);
        onItemClick(item);
    }

    //执行条目点击事件
    protected  abstract  void onItemClick(Object data);

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return  search();
    }

    private boolean search()
    {
        // Resets the first-load flag and empties the list, so the offset restarts at 0 and a new
        // search begins from the top.
        isFrist = true;
        adapter.clear();
        asyncWork();
        // Always true, so the editor action counts as handled even when the load does not start.
        return true;

    }
}
