/*
 * Shows a paged list of the organizations federated with the org id passed in the intent, and
 * opens an organization when its row is tapped. loadData fetches pageSize entries starting at the
 * given index; onRefreshData replaces the adapter contents with the result, while onLoadData
 * appends the next page.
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

public class OrgFederationListActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {

    private String orgId;
    public static final String PARAME_KEY_ORGID = "orgid";

    private OrganizationAdapter adapter;
    /**
     * Number of organizations requested per page, sent with each index given to loadData.
     */
    private int pageSize = 10;
    private ImOrganizationManager manager;

    @Override
    protected void setupShow() {
        manager = ImOrganizationManager.getInstance();
        tb_bopbar.setTitle(R.string.org_federationlist);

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
    protected ResultEx loadData(int index) {
        ResultEx result = new ResultEx();
        ImOrganizationList dataList = manager.getWebService().getOrgFederationList(orgId, index, pageSize);
        if (dataList != null) {
            result.setSuccess(true);
            result.setTag(dataList);
        }

        return result;
    }

    @Override
    protected void onRefreshData(ResultEx result) {
        if (result != null && result.isSuccess()) {
            // Clearing happens only on success, so a failed refresh keeps the rows already shown.
            adapter.clear();
            ImOrganizationList dataList = (ImOrganizationList) result.getTag();
            adapter.addAll(dataList);
        }
    }

    @Override
    protected void onLoadData(ResultEx result) {
        if (result != null && result.isSuccess()) {
            ImOrganizationList dataList = (ImOrganizationList) result.getTag();
            adapter.addAll(dataList);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on the adapter only ever holding entries from ImOrganizationList
        // results.
        ImOrganization item = (ImOrganization) parent.getItemAtPosition(position);
        LinkUtils.openOrg(this, item);
    }
}
