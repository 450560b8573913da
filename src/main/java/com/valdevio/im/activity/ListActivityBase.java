/*
 * List screen that loads its data once through async work. init inflates activity_list into the
 * base content frame and attaches the adapter returned by createAdapter. loadData is called inside
 * doInBackground, and a successful result is passed with the adapter to setupList.
 */
package com.valdevio.im.activity;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valdevio.im.R;
import com.rj.framework.structs.ResultEx;

public abstract class ListActivityBase extends ImActivityWidthTopBase {


    protected ListView listView;
    protected BaseAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has already called init, so the adapter exists before the data
        // loads.
        asyncWork();
    }

    @Override
    public void init() {
        super.init();
        // This comes after super.init so that ft_mainContent is set and the layout lands inside
        // the content frame.
        setContentView(R.layout.activity_list);

        listView = (ListView) findViewById(R.id.list);
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 创建Adapter,必须返回有效的adapter
     */
    protected abstract BaseAdapter createAdapter();

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx resultEx = loadData();


        return resultEx;
    }

    protected abstract ResultEx loadData();



    @Override
    protected void onPostExecute(int action, ResultEx result) {

        // The parent's handling runs first, before the list is filled.
        super.onPostExecute(action, result);

        // A null or unsuccessful result skips setupList, and nothing else is shown here.
        if (result != null && result.isSuccess()) {
            setupList(adapter, result);

        }

    }

    protected abstract void setupList(BaseAdapter adapter, ResultEx result);
}
