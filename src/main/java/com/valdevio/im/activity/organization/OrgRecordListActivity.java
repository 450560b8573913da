/*
 * Lists the current user's organization records and routes each tap by record type and status.
 * Records come from OrgzationRecordManager through the base list's loadData and setupList steps. A
 * long press opens a one-entry menu; after confirmation, a background DeleteTask removes the
 * record and drops it from the list field. onActivityResult swaps in the updated record returned
 * by the apply detail screen. A receiver, registered in init and unregistered in onDestroy, clears
 * the rows and reloads whenever records change.
 */
package com.valdevio.im.activity.organization;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.ListActivityBase;
import com.valdevio.im.activity.organization.orgControl.ApplyDetailActivity;
import com.valdevio.im.adapter.OrgRecordAdapter;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.manager.OrgzationRecordManager;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.OrgzationRecord;
import com.valdevio.im.dataFramework.model.list.OrgzationRecordList;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

public class OrgRecordListActivity extends ListActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Created in createAdapter and handed to OrgRecordAdapter; onActivityResult and DeleteTask
     * change it directly and then call notifyDataSetChanged.
     */
    private OrgzationRecordList list;
    private OrgRecordAdapter adapter;
    /**
     * The dialog position indexes this list, so the long-press handler reads the chosen key by
     * position.
     */
    private List<KeyValueItem> longClickMenuItems;
    public static final String MENU_KEY_DELETE = "delete";

    @Override
    public void init() {
        super.init();
        tb_bopbar.setTitle(R.string.title_activity_organization_record_list);
        tb_bopbar.setShowMenu(false);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        //创建长按菜单
        longClickMenuItems = new ArrayList<>();
        // This is the only entry added, so every pick that reaches the menu handler carries
        // MENU_KEY_DELETE.
        longClickMenuItems.add(new KeyValueItem(MENU_KEY_DELETE, getString(R.string.menu_delete)));

        //注册广播接收器
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.valdevio.im.INTENT_ORGZATIONRECORD_CHANGE");
        intentfilter.setPriority(5);
        // Paired with unregisterReceiver in onDestroy so the receiver does not outlive the screen.
        BroadcastHelper.registerReceiver(this, msgReceiver, intentfilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(this, msgReceiver);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The field and the adapter are replaced together, so both always refer to the same fresh,
        // empty collection.
        list = new OrgzationRecordList();
        adapter = new OrgRecordAdapter(this, list);
        return adapter;
    }

    @Override
    protected ResultEx loadData() {
        ResultEx result = new ResultEx();
        // Only a non-empty list marks the result successful and becomes its tag; a null or empty
        // list leaves it unsuccessful with no tag.
        OrgzationRecordList list = OrgzationRecordManager.getInstance().getMyList();
        if (list != null && list.size() > 0) {
            result.setSuccess(true);
            result.setTag(list);
        }

        // This runs on every load, whether or not any records were found.
        ImSessionManager.getInstance().clearSessionMessageCount("00000000004");
        return result;
    }

    @Override
    protected void setupList(BaseAdapter adapter, ResultEx result) {
        OrgzationRecordList list = (OrgzationRecordList) result.getTag();
        // The rows are cleared before adding, so a reload replaces them rather than appending
        // duplicates.
        this.adapter.clear();
        this.adapter.addAll(list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the apply detail screen are handled; they must carry the updated
        // record under the same recordItem key it was sent with.
        if (requestCode == REQUERT_CODE_APPLY_JOIN && resultCode == Activity.RESULT_OK && data != null) {
            OrgzationRecord item = (OrgzationRecord) data.getSerializableExtra("recordItem");
            if (item != null) {
                for (int i = 0; i < list.size(); i++) {
                    // Matches by keyId, so the returned item's key must not be null. The update is
                    // put back at the same index so the row keeps its place, and break stops after
                    // the first match.
                    if (item.getKeyId().equals(list.get(i).getKeyId())) {
                        list.remove(i);
                        list.add(i, item);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final OrgzationRecord item = adapter.getItem(i);
        if (item != null) {
            // TYPE_MSG opens the sending organization. TYPE_INVITATION_JOIN opens the handling
            // screen only for STATUS_UNDO or STATUS_IGNORE, otherwise the organization.
            // TYPE_APPLY_JOIN opens the detail only for STATUS_UNDO or STATUS_INVALID. Any other
            // type or status does nothing.
            if (item.getType() == OrgzationRecord.TYPE_MSG) {
                LinkUtils.openOrg(this, item.getSenderId());
            } else if (item.getType() == OrgzationRecord.TYPE_INVITATION_JOIN) {
                //邀請加入
                if (item != null && (item.getStatus() == OrgzationRecord.STATUS_UNDO || item.getStatus() == OrgzationRecord.STATUS_IGNORE)) {
                    Intent intent = new Intent(this, OrganizationHandleActivity.class);
                    intent.putExtra("item", item);
                    startActivity(intent);
                } else {
                    LinkUtils.openOrg(this, item.getSenderId());
                }
            } else if (item.getType() == OrgzationRecord.TYPE_APPLY_JOIN) {
                //申請加入
                if (item.getStatus() == OrgzationRecord.STATUS_UNDO || item.getStatus() == OrgzationRecord.STATUS_INVALID) {
                    Intent intent = new Intent(this, ApplyDetailActivity.class);
                    // The keyId extra carries the record's contact, not its key; the record itself
                    // travels under recordItem and comes back in onActivityResult.
                    intent.putExtra("keyId", item.getContact());
                    intent.putExtra("orgId", item.getSenderId());
                    intent.putExtra("recordItem", item);
                    // Started for a result so that onActivityResult can refresh this row when the
                    // detail screen finishes with RESULT_OK.
                    startActivityForResult(intent, REQUERT_CODE_APPLY_JOIN);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Declared final so the dialog and confirm callbacks below can capture it and pass it to
        // DeleteTask.
        final OrgzationRecord item = adapter.getItem(i);
        if (item != null) {
            DialogEx.SelectBuilder builder = new DialogEx.SelectBuilder(this);
            builder.setTitle(getString(R.string.dialog_title_tips))
                    .setItems(longClickMenuItems, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            KeyValueItem menuItem = longClickMenuItems.get(position);
                            String key = menuItem.getKey();
                            if (MENU_KEY_DELETE.equals(key)) {
                                showConfirm(getString(R.string.tips_org_record_delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The record goes in through the constructor, so execute
                                        // is called with no arguments.
                                        new DeleteTask(item).execute();
                                    }
                                });
                            }
                        }
                    });
            builder.create().show();
        }
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }


    /**
     * Links startActivityForResult in onItemClick to the check in onActivityResult; both must use
     * this same value.
     */
    private static final int REQUERT_CODE_APPLY_JOIN = 10000;

    /**
     * 刪除任務
     */
    class DeleteTask extends AsyncTask<OrgzationRecord, Void, Boolean> {
        private OrgzationRecord item;

        public DeleteTask(OrgzationRecord item) {
            this.item = item;
        }

        @Override
        protected void onPreExecute() {
            showProgress(true);
        }

        @Override
        protected Boolean doInBackground(OrgzationRecord... orgzationRecords) {
            // Runs on a background thread; the boolean returned here decides in onPostExecute
            // whether the row disappears.
            return OrgzationRecordManager.getInstance().deleteItem(item.getKeyId(), false);
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            showProgress(false);
            // If deletion failed, the progress is still hidden but the row stays in the list.
            if (deleted == true) {
                // Removes the long-pressed record held by this task, then redraws.
                list.remove(item);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.valdevio.im.INTENT_ORGZATIONRECORD_CHANGE".equals(intent.getAction())) {
                // Clearing first empties the screen at once; asyncWork then starts the base class
                // reload.
                adapter.clear();
                asyncWork();
            }
        }
    };
}
