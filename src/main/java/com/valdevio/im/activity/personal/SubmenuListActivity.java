/*
 * Base screen for a list of sub-entries that can be added, opened, edited and deleted, with the
 * list-specific parts left to subclasses. init asks the subclass for a title and an adapter, then
 * routes taps to onItemClick and long presses to a one-entry delete menu. A confirmed delete
 * stores the item in actionItem and calls asyncWork with ACTION_DELETE. doInBackground then runs
 * deleteItem, and success is reported through onDeletedItem. Results from REQUEST_EDIT screens
 * arrive through onActivityResult and onEditFinish, and each successful change sets RESULT_OK for
 * the caller.
 */
package com.valdevio.im.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dialog.DialogEx;
import com.rj.framework.structs.ResultEx;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class SubmenuListActivity extends ImActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public static final String PARAME_KEY_LIST = "list";
    protected ListView lv_items;
    protected BaseAdapter adapter;

    public static final int REQUEST_EDIT = 1000;

    public static final int ACTION_DELETE = 0;

    public static final String MENU_KEY_DELETE = "delete";
    /**
     * Item chosen for deletion. It is kept in a field because the background step and the
     * post-execute step read it after the dialog callback has returned.
     */
    private Object actionItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_manager);

        init();
    }

    @Override
    public void init() {
        super.init();
        lv_items = (ListView) findViewById(R.id.vcard_submenu_list);
        tb_bopbar.setTitle(createTitle());
        // createAdapter runs during init, so any subclass state it sets up does not exist before
        // this point.
        adapter = createAdapter();
        lv_items.setAdapter(adapter);
        lv_items.setOnItemClickListener(this);
        lv_items.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_push == v.getId()) {
            onPush();
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        onPush();
    }

    /**
     * Hook a subclass can override to veto a delete. Returning false skips the background call.
     */
    protected boolean befaultDelete(Object object) {
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = parent.getItemAtPosition(position);
        if (item != null) {
            final ArrayList<KeyValueItem> longClickMenuItems = new ArrayList<KeyValueItem>();
            longClickMenuItems.add(new KeyValueItem(MENU_KEY_DELETE, getString(R.string.menu_delete)));
            new DialogEx.SelectBuilder(this)
                    .setTitle(getString(R.string.dialog_title_tips))
                    .setItems(longClickMenuItems, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            KeyValueItem menu = longClickMenuItems.get(position);
                            if (MENU_KEY_DELETE.equals(menu.getKey())) {
                                actionItem = item;
                                if (SubmenuListActivity.this.befaultDelete(actionItem)) {
                                    asyncWork(ACTION_DELETE);
                                }
                            }
                        }
                    }).create().show();
        }
        // Returning true consumes the long press, so it does not also count as a normal click.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Turns the position into the adapter's item and forwards non-null items to the subclass's
        // onItemClick(Object) overload.
        Object item = parent.getItemAtPosition(position);
        if (item != null) {
            onItemClick(item);
        }
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = null;
        // Only ACTION_DELETE is handled. Any other action returns null, which onPostExecute
        // reports as a failure.
        if (action == ACTION_DELETE) {
            result = deleteItem(actionItem);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // A null or unsuccessful result shows the send_error toast, and onDeletedItem is not
        // called.
        if (result != null && result.isSuccess()) {
            onDeletedItem(actionItem);
            // RESULT_OK tells the launching screen that the entries changed.
            setResult(RESULT_OK);
        }else{
            showToast(getString(R.string.send_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled or unrelated results. RESULT_OK is still passed up when the returned
        // data carries no item.
        if (RESULT_OK == resultCode && REQUEST_EDIT == requestCode && data != null) {
            Serializable item = data.getSerializableExtra("item");
            if (item != null) {
                onEditFinish(item);
            }
            setResult(RESULT_OK);
        }
    }

    protected abstract String createTitle();

    protected abstract BaseAdapter createAdapter();

    protected abstract void onPush();

    protected abstract ResultEx deleteItem(Object object);

    protected abstract void onDeletedItem(Object item);

    protected abstract void onItemClick(Object item);

    protected abstract void onEditFinish(Object item);

}
