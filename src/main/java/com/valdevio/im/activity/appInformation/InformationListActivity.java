/*
 * Shows a paged list of information items for the organisation id passed as an extra, fetched from
 * the web service five at a time through the refresh-list base class. A pull-to-refresh replaces
 * the adapter contents, while loading more appends to them, and a tap opens the chosen item
 * through LinkUtils.
 */
package com.valdevio.im.activity.appInformation;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.InformationAdapter;
import com.valdevio.im.dataFramework.manager.InformationManager;
import com.valdevio.im.dataFramework.model.Information;
import com.valdevio.im.dataFramework.model.list.InformationList;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

public class InformationListActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {

    public static final String PARAME_KEY_ORGID = "orgId";
    private InformationAdapter adapter;

    private String orgId;
    /**
     * Number of items requested per call; the start offset is whatever the base class passes to
     * loadData.
     */
    private int pageSize = 5;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_information_list);
    }

    @Override
    protected void setupShow() {
        tb_bopbar.setTitle(R.string.title_activity_information_list);
        orgId = getIntent().getStringExtra(PARAME_KEY_ORGID);
        lv_list.setOnItemClickListener(this);
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new InformationAdapter(this, new InformationList());
        return adapter;
    }

    @Override
    protected ResultEx loadData(int start) {
        ResultEx result = new ResultEx();
        InformationList list = InformationManager.getInstance().getWebService().getInformationListFromServer(orgId, start, pageSize);
        // Success is set only for a non-empty page, so a null or empty response leaves the result
        // unsuccessful and both handlers below leave the list unchanged.
        if (list != null && list.size() > 0) {
            result.setSuccess(true);
            result.setTag(list.toShowList());
        }
        return result;
    }

    @Override
    protected void onRefreshData(ResultEx resultEx) {
        if (resultEx != null && resultEx.isSuccess()) {
            InformationList list = (InformationList) resultEx.getTag();
            // Refresh replaces the contents, whereas onLoadData below appends the next page after
            // the existing rows.
            adapter.clear();
            adapter.addAll(list);
        }
    }

    @Override
    protected void onLoadData(ResultEx resultEx) {
        if (resultEx != null && resultEx.isSuccess()) {
            InformationList list = (InformationList) resultEx.getTag();
            adapter.addAll(list);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Information item = (Information) parent.getItemAtPosition(position);
        if (item != null) {
            LinkUtils.openInformation(this, item);
        }
    }
}
