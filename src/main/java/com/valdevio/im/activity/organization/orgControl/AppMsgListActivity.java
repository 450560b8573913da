/*
 * Shows an organisation's app messages page by page and opens AppMsgEditActivity to create or
 * change one. loadData fetches a page from the given start offset, sized by pageSize, and returns
 * it as the tag of a ResultEx. onRefreshData then replaces the adapter contents, or onLoadData
 * appends the page. When the editor returns, a new message triggers a full refresh, while an
 * edited message replaces its row in place.
 */
package com.valdevio.im.activity.organization.orgControl;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.AppMessageListAdapter;
import com.valdevio.im.dataFramework.manager.AppMsgManager;
import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.list.AppMsgList;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.rj.framework.structs.ResultEx;

public class AppMsgListActivity extends RefreshListActivityBase {


    private AppMessageListAdapter adapter;
    /**
     * onActivityResult edits this list directly and then calls notifyDataSetChanged on the
     * adapter.
     */
    private AppMsgList list;
    private String orgId;
    private static final int REQUEST_ADD = 10001;
    private static final int REQUEST_EDIT = 10002;
    public static final String PARAME_ORGID = "orgId";

    @Override
    public void init() {
        // list and orgId are set before super.init(), so both are ready if the base class calls
        // createAdapter or loadData during it.
        list = new AppMsgList();
        orgId = getIntent().getStringExtra(PARAME_ORGID);
        super.init();
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppMsg item = (AppMsg) parent.getItemAtPosition(position);
                if(item != null){
                    Intent intent = new Intent(AppMsgListActivity.this, AppMsgEditActivity.class);
                    // The editor works on a clone of this item and returns the saved version under
                    // "item".
                    intent.putExtra(AppMsgEditActivity.PARAME_ITEM, item);
                    startActivityForResult(intent, REQUEST_EDIT);
                }
            }
        });
    }

    @Override
    protected void setupShow() {
        tb_bopbar.setTitle(R.string.btn_org_appmsg);
        TopBarBtnItem btnItem = new TopBarBtnItem(0,getString(R.string.menu_create));
        tb_bopbar.addRightBtn(btnItem);
    }

    @Override
    public void onTopbarBtnClick(int key) {
        Intent intent = new Intent(AppMsgListActivity.this,AppMsgEditActivity.class);
        // Only the organisation id is passed, which makes the editor start a blank message.
        intent.putExtra(AppMsgEditActivity.PARAME_ORGID, orgId);
        startActivityForResult(intent, REQUEST_ADD);
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new AppMessageListAdapter(this, list);
        return adapter;
    }

    @Override
    protected ResultEx loadData(int start) {
        ResultEx resultEx = new ResultEx();
        AppMsgList list = AppMsgManager.getInstance().getWebService().getAppmsglist(orgId, start, pageSize);
        // Only a non-null page marks the result as successful; onRefreshData and onLoadData skip
        // results without success.
        if(list != null){
            resultEx.setSuccess(true);
            resultEx.setTag(list);
        }
        return resultEx;
    }

    @Override
    protected void onRefreshData(ResultEx resultEx) {
        if(resultEx != null && resultEx.isSuccess()){
            AppMsgList list = (AppMsgList)resultEx.getTag();
            // A refresh clears the rows first, so the list holds only the first page again.
            adapter.clear();
            adapter.addAll(list);
        }
    }

    @Override
    protected void onLoadData(ResultEx resultEx) {
        if(resultEx != null && resultEx.isSuccess()){
            AppMsgList list = (AppMsgList)resultEx.getTag();
            adapter.addAll(list);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Where a new message would fall in the list is not known here, so the whole list reloads.
        if(requestCode == REQUEST_ADD && resultCode == RESULT_OK){
            refreshList();
        }else if(requestCode == REQUEST_EDIT && resultCode == RESULT_OK){
            if(data != null){
                AppMsg item = (AppMsg)data.getSerializableExtra("item");
                if(item != null){
                    // replace the edited message in place
                    for(int i=0; i<AppMsgListActivity.this.list.size(); i++){
                        // Rows match by keyId and only the first match is replaced; if none
                        // matches, the list stays as it was.
                        if(item.getKeyId().equals(AppMsgListActivity.this.list.get(i).getKeyId())){
                            AppMsgListActivity.this.list.remove(i);
                            AppMsgListActivity.this.list.add(i, item);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }

    }


}
