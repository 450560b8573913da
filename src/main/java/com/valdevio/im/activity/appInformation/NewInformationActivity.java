/*
 * Shows the newest information entry for an organisation together with its nested items, as one
 * flat list that can only be pulled from the top. Each load asks the server for a single entry and
 * lists it followed by its sub-items, so both refresh and load-more replace the adapter contents
 * rather than appending. A tap on a row whose item is null opens InformationListActivity for the
 * same organisation; other rows open through LinkUtils.
 */
package com.valdevio.im.activity.appInformation;

import android.content.Intent;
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
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.rj.framework.structs.ResultEx;

public class NewInformationActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {

    public static final String PARAME_KEY_ORGID = "orgId";
    private InformationAdapter adapter;

    private String orgid;
    

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_information_list);
    }

    @Override
    public void init() {
        super.init();
        orgid = getIntent().getStringExtra(PARAME_KEY_ORGID);
        // PULL_FROM_START limits the gesture to refreshing from the top, since every load here
        // returns the same single entry.
        ptr_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_list.setOnItemClickListener(this);
        lv_list.setBackgroundResource(R.color.white);
        ptr_list.setBackgroundResource(R.color.bg_list);
        tb_bopbar.setTitle(R.string.title_activity_information_list);
    }

    /**
     * Setup for this screen is done in init, so this hook is left empty.
     */
    @Override
    protected void setupShow() {

    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new InformationAdapter(this, new InformationList());
        adapter.setShowMore(true);
        return adapter;
    }

    @Override
    protected ResultEx loadData(int start) {
        ResultEx result = new ResultEx();
        // The start argument is ignored: offset 0 and size 1 fetch only the first entry. For an
        // entry with three sub-items the list becomes four rows, the entry first and then its
        // items in order.
        InformationList reslist = InformationManager.getInstance().getWebService().getInformationListFromServer(orgid, 0, 1);
        if (reslist != null && reslist.size() > 0) {
            InformationList list = new InformationList();
            list.add(reslist.get(0));
            list.addAll(reslist.get(0).getItems());
            result.setTag(list);
            result.setSuccess(true);
        }
        return result;
    }

    @Override
    protected void onRefreshData(ResultEx resultEx) {
        if (resultEx.isSuccess()) {
            InformationList list = (InformationList) resultEx.getTag();
            adapter.clear();
            adapter.addAll(list);
        }
    }

    @Override
    protected void onLoadData(ResultEx resultEx) {
        // Load-more also clears before adding, because each load returns the same entry and its
        // items rather than a next page.
        if (resultEx.isSuccess()) {
            InformationList list = (InformationList) resultEx.getTag();
            adapter.clear();
            adapter.addAll(list);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // A row whose item is null opens the paged InformationListActivity for the same orgid;
        // every other row is cast to Information and opened.
        if (item == null) {
            Intent intent = new Intent(this, InformationListActivity.class);
            intent.putExtra(InformationListActivity.PARAME_KEY_ORGID, orgid);
            startActivity(intent);
        } else {
            Information information = (Information) item;
            LinkUtils.openInformation(this, information);
        }
    }

}
