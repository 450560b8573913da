/*
 * Organization search results: the base class provides the search box, paging and list, and this
 * class supplies the hint, the adapter, the page loader, and the action for a tapped result.
 */
package com.valdevio.im.activity.organization;

import android.widget.ArrayAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.RecommendSearchResultAcitivity;
import com.valdevio.im.adapter.OrganizationAdapter;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.exception.NetWorkException;

import java.util.List;

public class OrganizationSearchResultActivity extends RecommendSearchResultAcitivity {

    @Override
    public void init() {
        super.init();
        this.et_search.setHint(R.string.hint_search_org);
    }

    @Override
    protected ArrayAdapter createAdapter() {
        return new OrganizationAdapter(this, new ImOrganizationList());
    }

    @Override
    protected List loadData(String search, int pageIndex, int pageSize) throws NetWorkException {
        // Paging arguments pass straight through to the web service search, and a NetWorkException
        // propagates to the base class.
        return ImOrganizationManager.getInstance().getWebService().searchFromService(search, pageIndex, pageSize);
    }

    @Override
    protected void onItemClick(Object item) {
        if(item != null){
            // The cast relies on the adapter from createAdapter holding ImOrganization items.
            ImOrganization org = (ImOrganization)item;
            LinkUtils.openOrg(this, org);
        }
    }
}
