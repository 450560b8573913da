/*
 * Loads the members of the organization whose id comes in the intent, shows them sorted, and opens
 * an account card when one is tapped. init sets up an empty adapter and starts one background
 * load. doInBackground fetches and sorts the list from the web service, and onPostExecute swaps it
 * into the adapter.
 */
package com.valdevio.im.activity.organization;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.common.SearchActivity;
import com.valdevio.im.adapter.ClassifyItemAdapter;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.dataFramework.model.list.OrganizationMemberList;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.SearchBar;
import com.rj.framework.structs.ResultEx;

public class OrganizationMemberActivity extends ImActivityBase implements AdapterView.OnItemClickListener {

    public static final String PARAME_KEY_ORGID = "orgid";

    private SearchBar sb_search;
    private ListView lv_member;

    private ClassifyItemAdapter<OrganizationMember> adapter;

    private String orgnizationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_member);
        init();
    }

    @Override
    public void init() {
        super.init();
        sb_search = (SearchBar) findViewById(R.id.search_bar);
        this.sb_search.setSearchType(SearchActivity.SEARCH_TYPE_ORG);
        lv_member = (ListView) findViewById(R.id.member_list);

        // Read as-is and passed to the service; no check is made for a missing extra.
        orgnizationId = getIntent().getStringExtra(PARAME_KEY_ORGID);

        // Starts with an empty list so the screen shows nothing until the background load fills
        // it.
        adapter = new ClassifyItemAdapter<>(this, new OrganizationMemberList());
        this.lv_member.setAdapter(adapter);

        this.lv_member.setOnItemClickListener(this);
        asyncWork();
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        OrganizationMemberList list = ImOrganizationManager.getInstance().getWebService().getOrgMemberListFromService(orgnizationId);
        if(list != null){
            // Sorting happens on the background thread before the list reaches the adapter. A null
            // list leaves success false, so the adapter keeps its current contents.
            list.sort();
            result.setSuccess(true);
            result.setTag(list);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if((result != null) && result.isSuccess()){
            OrganizationMemberList list = (OrganizationMemberList) result.getTag();
            // Clearing before addAll replaces the list rather than appending duplicates.
            adapter.clear();
            adapter.addAll(list);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped row's member supplies the user id for the account card; a null item is
        // ignored.
        OrganizationMember item = adapter.getItem(i);
        if(item != null){
            LinkUtils.openAccountCard(this, item.getUserId());
        }
    }
}
