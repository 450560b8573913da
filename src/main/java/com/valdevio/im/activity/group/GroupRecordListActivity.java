/*
 * Shows the user's group request records in a paged, pull-to-refresh list and keeps the list
 * current. A broadcast receiver, registered in init and removed in onDestroy, reloads the list on
 * the record-change action. Tapping an undone or ignored record opens GroupHandleActivity for a
 * result, and the record it returns replaces the matching row. Other records open the group chat
 * when the user is a member. Long press offers deletion, which runs on an AsyncTask and reloads
 * the list on success.
 */
package com.valdevio.im.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.GroupRecordAdapter;
import com.valdevio.im.dataFramework.manager.GroupRecordManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.model.GroupRecord;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.list.GroupRecordList;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;

public class GroupRecordListActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

    private GroupRecordAdapter adapter;
    /**
     * List passed to the adapter at creation; onActivityResult searches and edits it, then calls
     * notifyDataSetChanged.
     */
    private GroupRecordList list;

    /**
     * Request code for GroupHandleActivity, matched in onActivityResult.
     */
    private static final int REQUEST_HANDEL=10000;

    /**
     * True until the first loadData call, which also clears a session message count.
     */
    private boolean isFrist=true;


    /**
     * Reloads the whole list whenever a record-change broadcast arrives.
     */
    private  BroadcastReceiver dataReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.valdevio.im.INTENT_GROUPRECORD_CHANGE".equals(intent.getAction())){
                refreshList();
            }
        }
    };

    @Override
    public void init() {
        super.init();
        IntentFilter intentfilter=new IntentFilter();
        intentfilter.addAction("com.valdevio.im.INTENT_GROUPRECORD_CHANGE");
        BroadcastHelper.registerReceiver(this,dataReceiver,intentfilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(this,dataReceiver);
    }

    @Override
    protected void setupShow() {
        tb_bopbar.setTitle(R.string.title_activity_group_record_list);
        ptr_list.setBackgroundResource(R.color.bg_list);
        lv_list.setBackgroundResource(R.color.bg_list);
        lv_list.setOnItemClickListener(this);
        lv_list.setOnItemLongClickListener(this);
    }

    @Override
    protected BaseAdapter createAdapter() {
        list=new GroupRecordList();
        adapter=new GroupRecordAdapter(this,list);
        return adapter;
    }

    @Override
    protected ResultEx loadData(int start) {
        ResultEx result=new ResultEx();
        GroupRecordList list= GroupRecordManager.getInstance().getMyList(start,pageSize);
        if(list!=null){
            result.setSuccess(true);
            result.setTag(list);
        }
        if(isFrist){
            ImSessionManager.getInstance().clearSessionMessageCount("00000000003");
            isFrist=false;
        }
        return result;
    }

    @Override
    protected void onRefreshData(ResultEx resultEx) {
        // A refresh replaces every row; onLoadData below appends a further page instead.
        GroupRecordList list=(GroupRecordList)resultEx.getTag();
        adapter.clear();
        adapter.addAll(list);

    }

    @Override
    protected void onLoadData(ResultEx resultEx) {
        GroupRecordList list=(GroupRecordList)resultEx.getTag();
        adapter.addAll(list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_HANDEL&&resultCode==RESULT_OK){
            // Each row whose key id matches is swapped in place for the returned record at the
            // same index. The loop keeps going after a match, so any duplicates are replaced too.
            GroupRecord item=(GroupRecord)data.getSerializableExtra(GroupHandleActivity.PARAME_KEY_RECORD);
            if(item!=null){
                for(int i=0;i<list.size();i++){
                    if(item.getKeyId().equals(list.get(i).getKeyId())){
                        list.remove(i);
                        list.add(i,item);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupRecord item=(GroupRecord) parent.getItemAtPosition(position);
        if(item!=null){
            // Only undone or ignored records can still be handled. The record, its group id and
            // TYPE_RECORD are passed so that GroupHandleActivity picks its action from the
            // record's type.
            if(item.getStatus()==GroupRecord.STATUS_UNDO||item.getStatus()==GroupRecord.STATUS_IGNORE){
                Intent intent=new Intent(this,GroupHandleActivity.class);
                intent.putExtra(GroupHandleActivity.PARAME_KEY_TYPE,GroupHandleActivity.TYPE_RECORD);
                intent.putExtra(GroupHandleActivity.PARAME_KEY_VOIP,item.getGroupId());
                intent.putExtra(GroupHandleActivity.PARAME_KEY_RECORD,item);
                startActivityForResult(intent,REQUEST_HANDEL);
            }else{
                // Records that are already handled only open the chat, and only when the user is
                // in that group.
                if(ImGroupManager.getInstance().checkMyGroup(item.getGroupId())){
                    LinkUtils.openGroupChat(this,item.getGroupId());
                }
            }

        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final GroupRecord item=(GroupRecord) parent.getItemAtPosition(position);
        if(item!=null){
            // The menu holds just the delete entry, and choosing it starts a DeleteTask for the
            // record's key id.
            final ArrayList<KeyValueItem> longClickMenuItems=new ArrayList<>();
            longClickMenuItems.add(new KeyValueItem("delete",getString(R.string.menu_delete_message)));

            new DialogEx.SelectBuilder(this)
                    .setTitle(getString(R.string.dialog_title_tips))
                    .setItems(longClickMenuItems, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            KeyValueItem menuItem= longClickMenuItems.get(position);
                            new DeleteTask().execute(item.getKeyId());
                        }
                    })
                    .create().show();

        }
        // Returning true consumes the long press, so the normal item click does not also fire.
        return true;
    }

    /**
     * Deletes one record by key id off the main thread, showing progress from onPreExecute until
     * onPostExecute. The list reloads only when delete reports true.
     */
    class DeleteTask extends AsyncTask<String,Void,Boolean > {



        @Override
        protected void onPreExecute() {
            showProgress(true);

        }

        @Override
        protected Boolean doInBackground(String... params) {
            String keyId=params[0];
            return GroupRecordManager.getInstance().delete(keyId);
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            showProgress(false);
            if(deleted){
                refreshList();
            }
        }
    }

}
