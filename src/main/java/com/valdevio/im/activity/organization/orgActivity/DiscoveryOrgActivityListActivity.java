/*
 * Shows organization activities from the discovery web service inside the shared recommend/search
 * result screen. The superclass drives the search box, loading and list, and this class supplies
 * the hooks it calls: the hint, an empty adapter, the fetch for a search value, and what to do
 * when a row is tapped.
 */
package com.valdevio.im.activity.organization.orgActivity;

import android.widget.ArrayAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.RecommendSearchResultAcitivity;
import com.valdevio.im.adapter.OrgActivityAdapter;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.list.OrgActivityList;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.exception.NetWorkException;

import java.util.List;

public class DiscoveryOrgActivityListActivity extends RecommendSearchResultAcitivity{

    @Override
    public void init() {
        super.init();
        et_search.setHint(R.string.hint_search_activity);
        // Set after super.init() so this value is the one that stays, not whatever the base init
        // leaves there.
        isLoadDefalutDate = true;
    }

    @Override
    protected ArrayAdapter createAdapter() {
        return new OrgActivityAdapter(this, new OrgActivityList());
    }


    @Override
    protected List loadData(String searchValue, int start, int size) throws NetWorkException {
        // Only searchValue is sent to the service; the whole result list comes back from this one
        // call.
        return  OrgActivityManager.getInstance().getWebService().getDiscoveryOrgActivityListFromService(searchValue);
    }


    @Override
    protected void onItemClick(Object o) {
        // A null row is ignored; any other row is treated as an OrgActivity and opened through
        // LinkUtils.
        if (o != null) {
            OrgActivity org = (OrgActivity) o;
            LinkUtils.openOrgActivity(this, org);
        }
    }
}
