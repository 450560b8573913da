/*
 * Lists an organization's activities as a paged, refreshable list and opens the editor for
 * creating or changing one. RefreshListActivityBase drives loading: loadData fetches a page, then
 * onRefreshData replaces the list or onLoadData appends to it. Both the create button and item
 * clicks start the editor for a result. When the editor returns RESULT_OK, refreshList reloads the
 * list.
 */
package com.valdevio.im.activity.organization.orgControl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.OrgActivityAdapter;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.list.OrgActivityList;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.rj.framework.structs.ResultEx;

/**
 * 活动管理
 */
public class OrgActivityManagerActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {

    /**
     * Used for both creation and editing, since either result only needs a refresh.
     */
    private static final int REQUEST_CODE_EDIT =10000;

    public static final String PARAME_ORGID="orgId";

    private String orgId;
    private OrgActivityAdapter adapter;
    private OrgActivityList list;

    @Override
    protected void setupShow() {
        // The org id must be read here, before any loadData call uses it.
        orgId=getIntent().getStringExtra(PARAME_ORGID);
        tb_bopbar.setTitle(R.string.title_activity_orgactivity_manager);
        tb_bopbar.setShowMenu(false);
        tb_bopbar.addRightBtn(new TopBarBtnItem(0,getString(R.string.menu_create)));
        lv_list.setOnItemClickListener(this);
        lv_list.setDivider(null);
    }

    @Override
    public void onTopbarBtnClick(int key) {
        Intent intent=new Intent(OrgActivityManagerActivity.this,OrgActivityEditActivity.class);
        intent.putExtra(OrgActivityEditActivity.PARAME_ORGID,orgId);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter holds this same list object, so the refresh and load callbacks change it in
        // place rather than replacing it.
        list=new OrgActivityList();
        adapter=new OrgActivityAdapter(this, list);
        return adapter;
    }

    @Override
    protected ResultEx loadData(int page) {
        ResultEx result=new ResultEx();

        // Page and pageSize come from the base class. A null list leaves the result without
        // success set, so the callbacks ignore it.
        OrgActivityList list= OrgActivityManager.getInstance().getWebService().getOrgActivityListFromService(orgId, page, pageSize);
        if (list!=null){
            result.setSuccess(true);
            result.setTag(list);
        }
        return result;
    }

    @Override
    protected void onRefreshData(ResultEx result) {
        if (result!=null && result.isSuccess()){
            // A refresh clears the list before adding, so page one replaces everything shown.
            list.clear();
            OrgActivityList items=(OrgActivityList)result.getTag();
            list.addAll(items);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLoadData(ResultEx result) {
        if (result!=null && result.isSuccess()){
            OrgActivityList items=(OrgActivityList)result.getTag();
            // Loading more appends the next page after the items already shown.
            list.addAll(items);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrgActivity item=(OrgActivity) parent.getItemAtPosition(position);
        if (item!=null){

            Intent intent=new Intent(OrgActivityManagerActivity.this,OrgActivityEditActivity.class);
            // Only the item is passed, so the editor treats it as an existing activity and takes
            // the org id from its parent id.
            intent.putExtra(OrgActivityEditActivity.PARAME_ITEM,item);
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_EDIT==requestCode && resultCode==Activity.RESULT_OK){
            refreshList();
        }
    }
}
