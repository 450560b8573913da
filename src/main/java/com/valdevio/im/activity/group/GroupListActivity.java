/*
 * Lists the groups of one organization and routes a tap either into the group's chat or to the
 * join screen. loadData fetches the list for the orgId extra through the organization web service,
 * and wraps it in a successful ResultEx only when a list comes back. setupList then hands that
 * list to the adapter.
 */
package com.valdevio.im.activity.group;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.ListActivityBase;
import com.valdevio.im.adapter.GroupListAdapter;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.list.ImGroupList;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

public class GroupListActivity extends ListActivityBase implements AdapterView.OnItemClickListener {

    public  static final String PARAME_ORGID="orgId";

    private GroupListAdapter adapter;

    /**
     * Organization id from the PARAME_ORGID extra, read in init and passed to getGroupList.
     */
    private String orgId;

    @Override
    public void init() {
        super.init();
        orgId=getIntent().getStringExtra(PARAME_ORGID);
        tb_bopbar.setTitle(R.string.org_menu_groups);
        tb_bopbar.setShowMenu(false);
        listView.setOnItemClickListener(this);

    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter=new GroupListAdapter(this,new ImGroupList());
        return adapter;
    }

    @Override
    protected void setupList(BaseAdapter adapter, ResultEx resultEx) {
        if(resultEx!=null&&resultEx.isSuccess()){
            ImGroupList list=(ImGroupList) resultEx.getTag();
            this.adapter.updateList(list);
        }
    }

    @Override
    protected ResultEx loadData() {
        ResultEx result=new ResultEx();
        ImGroupList list= ImOrganizationManager.getInstance().getWebService().getGroupList(orgId);
        // A null list leaves the result unsuccessful, so setupList keeps the adapter's current
        // contents.
        if(list!=null){
            result.setSuccess(true);
            result.setTag(list);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ImGroup item=(ImGroup)adapterView.getItemAtPosition(i);
        if(item!=null){
            // Members go straight to the group chat; anyone else gets the join screen for that
            // group id.
            if(ImGroupManager.getInstance().checkMyGroup(item.getKeyId())){
                LinkUtils.openGroupChat(this,item.getKeyId());
            }else{
                LinkUtils.openJoinGroup(this,item.getKeyId());
            }
        }

    }
}
