/*
 * Pages through the donations made to one activity, named by the activityId extra, and opens the
 * donor's account card on tap. createAdapter keeps the adapter in a field. That lets onRefreshData
 * replace its rows and onLoadData append to them, using the list carried in a ResultEx tag.
 * loadData fills that tag with one page from the web service.
 */
package com.valdevio.im.activity.organization;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.IconDefaultAdapter;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.Donation;
import com.valdevio.im.dataFramework.model.list.DonationList;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

public class DonationListActivity extends RefreshListActivityBase  implements AdapterView.OnItemClickListener {
    public static final String PARAME_KEY_ACTIVITYID = "activityId";

    private String activityId;
    private IconDefaultAdapter<Donation> adapter;

    @Override
    public void setupShow() {
        this.activityId = getIntent().getStringExtra(PARAME_KEY_ACTIVITYID);
        this.tb_bopbar.setTitle(R.string.title_activity_donation_list);
        this.lv_list.setOnItemClickListener(this);
    }

    @Override
    protected BaseAdapter createAdapter() {
        this.adapter = new IconDefaultAdapter<Donation>(this, new DonationList());
        return this.adapter;
    }

    @Override
    protected ResultEx loadData(int startIndex) {
        // Success is set only when the service returns a list; a null list leaves the result with
        // neither the success flag nor a tag.
        ResultEx rev = new ResultEx();
        DonationList list = OrgActivityManager.getInstance().getWebService().getDonationListFromService(this.activityId, startIndex, this.pageSize);
        if (list != null) {
            rev.setSuccess(true);
            rev.setTag(list);
        }

        return rev;
    }

    @Override
    protected void onRefreshData(ResultEx result) {
        // Expects a result that loadData marked successful, with a DonationList in its tag; the
        // tag is cast without a check.
        DonationList list = (DonationList) result.getTag();
        this.adapter.clear();
        this.adapter.addAll(list);
    }

    @Override
    protected void onLoadData(ResultEx result) {
        DonationList list = (DonationList) result.getTag();
        this.adapter.addAll(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Donation donation = (Donation)parent.getItemAtPosition(position);
        if (donation != null) {
            LinkUtils.openAccountCard(this, donation.getUserId());
        }
    }
}
