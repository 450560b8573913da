/*
 * Shows the meetings of the organization whose id comes in the intent, on top of
 * RefreshListActivityBase: loadData fetches the meetings for the current account and onRefreshData
 * puts them in the list. A delete reuses the base class's task hooks under ACTION_DELETE, and
 * every other action is passed on to the base class. The long-press dialog stores the meeting in
 * deleteItem before the task starts, and the task and its result handler read it. Coming back from
 * the create or detail screen reloads the list.
 */
package com.valdevio.im.activity.organization.orgMeeting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.MeetingListAdapter;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.Meeting;
import com.valdevio.im.dataFramework.model.list.MeetingList;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;

/**
 * 会议管理: the organization's meetings. A click opens a meeting, the top bar creates one, and a
 * long press offers to delete it. The service returns the whole list at once, so the list is only
 * refreshed by pulling down.
 */
public class MeetingListActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Intent extra key for the organization id; callers must set it, because both the load and the
     * delete send orgId to the service.
     */
    public static final String PARAME_ORGID = "orgId";

    /**
     * Creating and opening a meeting share this request code, so onActivityResult reloads after
     * either one.
     */
    private static final int REQUEST_CODE_EDIT = 10000;
    /**
     * Task action handled by this class; any other action value falls through to the base class in
     * the three task hooks.
     */
    private static final int ACTION_DELETE = 2;
    /**
     * Key of the only entry in the long-press menu; the menu's click handler does not check it.
     */
    private static final String MENU_KEY_DELETE = "delete";

    private String orgId;
    private MeetingList list;
    private MeetingListAdapter adapter;
    /**
     * The meeting being deleted, set before the delete task starts.
     */
    private Meeting deleteItem;

    @Override
    protected void setupShow() {
        // Read once here; getStringExtra gives null when the extra is absent, and that null would
        // then be sent to the service.
        orgId = getIntent().getStringExtra(PARAME_ORGID);
        tb_bopbar.setTitle(R.string.title_activity_meeting_list);
        tb_bopbar.setShowMenu(false);
        // onTopbarBtnClick ignores the key, so any right button opens the create screen.
        tb_bopbar.addRightBtn(new TopBarBtnItem(0, getString(R.string.menu_create)));
        setPullMode(PULL_MODE_START_REFRESH);
        lv_list.setOnItemClickListener(this);
        lv_list.setOnItemLongClickListener(this);
    }

    @Override
    public void onTopbarBtnClick(int key) {
        Intent intent = new Intent(this, MeetingEditActivity.class);
        intent.putExtra(MeetingEditActivity.PARAME_ORGID, orgId);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter is built over this list, and each change below is followed by
        // notifyDataSetChanged.
        list = new MeetingList();
        adapter = new MeetingListAdapter(this, list);
        return adapter;
    }

    @Override
    protected ResultEx loadData(int start) {
        ResultEx result = new ResultEx();
        // start is not used because the service returns every meeting at once; a null reply leaves
        // success unset, so the base class gets a result not marked successful.
        MeetingList items = OrgControlService.getInstance().getMeetingList(getImApplication().getCurrentAccountId(), orgId);
        if (items != null) {
            result.setSuccess(true);
            result.setTag(items);
        }
        return result;
    }

    @Override
    protected void onRefreshData(ResultEx result) {
        // Clearing first makes each load replace the contents instead of adding to them.
        list.clear();
        list.addAll((MeetingList) result.getTag());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onLoadData(ResultEx result) {
        // A load of more data is treated as a refresh, so the full list from the service never
        // gets appended twice.
        onRefreshData(result);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The null check skips positions that hold no meeting.
        Meeting item = (Meeting) parent.getItemAtPosition(position);
        if (item != null) {
            Intent intent = new Intent(this, MeetingDetailActivity.class);
            intent.putExtra(MeetingDetailActivity.PARAME_KEYID, item.getKeyId());
            // Opens the detail screen with editing enabled, under the same request code as create.
            intent.putExtra(MeetingDetailActivity.PARAME_EDIT, true);
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Meeting item = (Meeting) parent.getItemAtPosition(position);
        if (item != null) {
            final ArrayList<KeyValueItem> menuItems = new ArrayList<KeyValueItem>();
            menuItems.add(new KeyValueItem(MENU_KEY_DELETE, getString(R.string.menu_delete)));
            new DialogEx.SelectBuilder(this)
                    .setTitle(getString(R.string.dialog_title_tips))
                    .setItems(menuItems, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position is ignored because the menu has only the delete entry;
                            // deleteItem must be set before asyncWork so the background step reads
                            // the chosen meeting.
                            deleteItem = item;
                            asyncWork(ACTION_DELETE);
                        }
                    }).create().show();
        }
        // Returning true consumes the long press, so the item's click does not also open the
        // detail screen.
        return true;
    }

    @Override
    protected void onPreExecute(int action) {
        if (action == ACTION_DELETE) {
            // Delete shows only the progress indicator and skips the base class's pre-execute
            // work.
            showProgress(true);
        } else {
            super.onPreExecute(action);
        }
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        if (action == ACTION_DELETE) {
            // Returns the service's result as is; onPostExecute decides from it whether to drop
            // the row.
            return OrgControlService.getInstance().deleteMeeting(getImApplication().getCurrentAccountId(), orgId, deleteItem.getKeyId());
        }
        return super.doInBackground(action, params);
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        if (action == ACTION_DELETE) {
            // Frees the task and stops the indicators without handing the result to the list.
            super.onPostExecute(action, null);
            // Only on success is the meeting removed from the local list, with no reload from the
            // service.
            if (checkResult(result)) {
                list.remove(deleteItem);
                adapter.notifyDataSetChanged();
            }
        } else {
            super.onPostExecute(action, result);
        }
    }

    /**
     * A meeting created, or opened (and maybe edited), is reloaded with the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code reloads, including back without saving.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT) {
            refreshList();
        }
    }
}
