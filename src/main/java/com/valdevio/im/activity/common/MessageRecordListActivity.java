/*
 * Shows message records in a refreshable list that grows upward and keeps each record's status in
 * step with broadcasts. loadData fetches a page of pageSize records from MessageRecordManager at a
 * given start index. onRefreshData replaces the list with that page, while onLoadData inserts
 * further pages at the top. Each page is reversed before it is inserted. A receiver registered in
 * onCreate and unregistered in onDestroy applies status-change broadcasts to the matching record
 * in the same list the adapter displays.
 */
package com.valdevio.im.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.MessageRecordAdapter;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.manager.MessageRecordManager;
import com.valdevio.im.dataFramework.model.MessageRecord;
import com.valdevio.im.dataFramework.model.list.MessageRecordList;
import com.valdevio.im.util.BroadcastHelper;
import com.rj.framework.structs.ResultEx;

import java.util.Collections;

/**
 * 消息记录列表
 */
public class MessageRecordListActivity extends RefreshListActivityBase {
    private MessageRecordAdapter adapter;
    /**
     * Backing list shared with the adapter. Refresh, load-more and the receiver all change it in
     * place and then call notifyDataSetChanged.
     */
    private MessageRecordList list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("com.valdevio.im.INTENT_MESSAGERECORD_STATE_CHANGE");
        // This registration pairs with unregisterReceiver in onDestroy; both use the same
        // dataReceiver instance.
        BroadcastHelper.registerReceiver(this, dataReceiver, intentFilter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(this, dataReceiver);
    }

    @Override
    protected void setupShow() {
        hideDivider();
        setPullMode(PULL_MODE_START_MORE);
        tb_bopbar.setTitle(R.string.title_activity_msg_record_list);
        tb_bopbar.setShowMenu(false);
        // Clears the unread count for a fixed session key when the screen is set up.
        ImSessionManager.getInstance().clearSessionMessageCount("00000000005");
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Created once here; later updates change its contents rather than replacing the object,
        // so the adapter keeps showing the same list.
        list = new MessageRecordList();
        adapter = new MessageRecordAdapter(this, list);

        return adapter;
    }

    @Override
    protected ResultEx loadData(int startIndex) {
        ResultEx result = new ResultEx();

        // A null page leaves the result unsuccessful, while an empty page still counts as success.
        MessageRecordList data  = (MessageRecordList)MessageRecordManager.getInstance().getList(startIndex, pageSize);
        if(data != null){
            result.setSuccess(true);
            result.setTag(data);
        }

        return result;
    }

    @Override
    protected void onRefreshData(ResultEx result) {
        if(result != null && result.isSuccess()){
            // The list is cleared only on success, so a failed refresh keeps the old rows.
            list.clear();
            MessageRecordList data = (MessageRecordList) result.getTag();
            if(data != null) {
                // The page is reversed in place, so rows run opposite to the manager's order. For
                // example, with 20 records, the last one returned ends up at row 0.
                Collections.reverse(data);
                list.addAll(0, data);
                adapter.notifyDataSetChanged();

                lv_list.setSelection(list.size());
            }
        }
    }

    @Override
    protected void onLoadData(ResultEx result) {
        if(result != null && result.isSuccess()){
            MessageRecordList data = (MessageRecordList) result.getTag();
            if(data != null) {
                Collections.reverse(data);
                // Inserts the reversed page at the top and selects the index equal to the page
                // size. For example, a page of 20 selects row 20.
                list.addAll(0, data);
                // notifyDataSetChanged runs before setSelection so that the index refers to the
                // updated rows.
                int postion = data.size();
                adapter.notifyDataSetChanged();
                lv_list.setSelection(postion);
            }
        }
    }

    /**
     * Records are matched by key id. -10 is the default when the state extra is absent, so only
     * states above -10 are applied.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.valdevio.im.INTENT_MESSAGERECORD_STATE_CHANGE".equals(action)) {
                String keyid = intent.getStringExtra("KEY_MESSAGERECORD_KEYID");
                int state = intent.getIntExtra("KEY_MESSAGERECORD_STATE", -10);
                if(!TextUtils.isEmpty(keyid) && state > -10 && list != null) {
                    // Only the first record with a matching key id is updated; then the loop
                    // stops.
                    for (MessageRecord item:list)
                        if(keyid.equals(item.getKeyId())){
                            item.setStatus(state);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                }
            }
        }
    };

}
