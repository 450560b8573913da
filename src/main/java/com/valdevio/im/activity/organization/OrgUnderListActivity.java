/*
 * Lists the sub-organizations of the organization given by the orgid extra, paged from the server
 * through the refreshable list base. loadData requests pageSize items starting at the offset the
 * base passes in. onRefreshData replaces the rows with that page, while onLoadData appends it.
 * Tapping a row opens that organization.
 */
package com.valdevio.im.activity.organization;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.OrganizationAdapter;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

/**
 * 下级组织列表
 */
public class OrgUnderListActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {
    public final static String PARAME_KEY_ORGID = "orgid";
    private ImOrganizationManager manager;
    private OrganizationAdapter adapter;
    private String orgId;
    /**
     * Number of organizations requested per page; the start offset for each request is supplied by
     * the base class.
     */
    private int pageSize = 10;

    @Override
    protected void setupShow() {
        manager = ImOrganizationManager.getInstance();
        tb_bopbar.setTitle(R.string.title_activity_org_under_list);
        orgId = getIntent().getStringExtra(PARAME_KEY_ORGID);

        hideDivider();

        lv_list.setOnItemClickListener(this);
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new OrganizationAdapter(this, R.layout.list_item_default_nomargin, false, new ImOrganizationList());
        return adapter;
    }

    @Override
    protected ResultEx loadData(int start) {
        ResultEx result = new ResultEx();
        ImOrganizationList list = manager.getWebService().getOrgUnderList(orgId, start, pageSize);
        // An empty but non-null list still counts as success, so a refresh that finds nothing
        // clears the rows.
        if (list != null) {
            result.setSuccess(true);
            result.setTag(list);
        }
        return result;
    }

    @Override
    protected void onRefreshData(ResultEx resultEx) {
        if (resultEx != null && resultEx.isSuccess()) {
            // Clearing happens only on success, so a failed refresh keeps the rows already shown.
            adapter.clear();
            ImOrganizationList list = (ImOrganizationList) resultEx.getTag();
            adapter.addAll(list);
        }
    }

    @Override
    protected void onLoadData(ResultEx resultEx) {
        if (resultEx != null && resultEx.isSuccess()) {
            ImOrganizationList list = (ImOrganizationList) resultEx.getTag();
            adapter.addAll(list);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item comes from the list's adapter and is expected to be an ImOrganization.
        ImOrganization item = (ImOrganization) adapterView.getItemAtPosition(i);
        LinkUtils.openOrg(this, item);
    }
}
