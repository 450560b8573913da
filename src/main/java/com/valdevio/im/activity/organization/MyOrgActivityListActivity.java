/*
 * Pages through the user's own org activities in a list without dividers, and opens
 * OrgActivityDetailActivity with the tapped item. loadData wraps one page from
 * getMyOrgActivityListFromService in a ResultEx. The refresh and load callbacks replace or extend
 * the adapter's rows from that result, but only when it succeeds.
 */
package com.valdevio.im.activity.organization;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityDetailActivity;
import com.valdevio.im.adapter.OrgActivityAdapter;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.list.OrgActivityList;
import com.rj.framework.structs.ResultEx;

public class MyOrgActivityListActivity extends RefreshListActivityBase {

    private OrgActivityAdapter adapter;

    @Override
    protected void setupShow() {
        this.tb_bopbar.setTitle(R.string.title_activity_my_org_activity_list);
        this.hideDivider();

        // The item is taken from the AdapterView rather than the adapter field and is passed whole
        // under "item", so OrgActivity must be storable in an Intent extra.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrgActivity orgActivity = (OrgActivity)parent.getItemAtPosition(position);
                if (orgActivity != null) {
                    Intent intent = new Intent(MyOrgActivityListActivity.this, OrgActivityDetailActivity.class);
                    intent.putExtra("item", orgActivity);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected BaseAdapter createAdapter() {
        this.adapter = new OrgActivityAdapter(this, new OrgActivityList());
        return this.adapter;
    }

    @Override
    protected ResultEx loadData(int startIndex) {
        ResultEx rev = new ResultEx();
        // startIndex selects where the page begins and pageSize comes from the base class; a null
        // list means no success flag is set.
        OrgActivityList list = OrgActivityManager.getInstance().getWebService().getMyOrgActivityListFromService(startIndex, pageSize);
        if (list != null) {
            rev.setSuccess(true);

            rev.setTag(list);
        }

        return rev;
    }

    @Override
    protected void onRefreshData(ResultEx result) {
        // Refresh clears the adapter before adding, so the list shows only the new page; a failed
        // result keeps the old rows.
        if (result != null && result.isSuccess()) {
            OrgActivityList list = (OrgActivityList) result.getTag();
            adapter.clear();
            adapter.addAll(list);
        }
    }

    @Override
    protected void onLoadData(ResultEx result) {
        if (result != null && result.isSuccess()) {
            OrgActivityList list = (OrgActivityList) result.getTag();
            adapter.addAll(list);
        }
    }
}
