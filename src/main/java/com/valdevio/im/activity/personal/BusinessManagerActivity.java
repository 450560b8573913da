/*
 * Lists the business vCards handed in through the "list" extra and lets the user add, open for
 * editing and delete them. Deletion is sent to the web service, and the edit screen is opened
 * under REQUEST_EDIT. The local list is the source of truth: after each change the adapter's rows
 * are rebuilt from it.
 */
package com.valdevio.im.activity.personal;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.vcard.VCardBusinessAcitvity;
import com.valdevio.im.adapter.TextEmptyAdapter;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCardBusiness;
import com.valdevio.im.dataFramework.model.list.VCardBusinessList;
import com.rj.framework.structs.ResultEx;

import java.util.List;

/**
 * 业务VCard管理Activity
 */
public class BusinessManagerActivity extends SubmenuListActivity {

    private VCardBusinessList list;

    private TextEmptyAdapter adapter;

    @Override
    public void init() {
        list = new VCardBusinessList();
        // The "list" extra may be absent, in which case the screen starts with an empty list.
        List<VCardBusiness> paramelist = (List) getIntent().getSerializableExtra("list");
        if(paramelist != null) {
            list.addAll(paramelist);
        }
        super.init();
    }

    @Override
    protected String createTitle() {
        return getString(R.string.title_activity_business_manager);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter holds the rows from toShowList(), not list itself, so every change to list
        // must be followed by clear, addAll and notifyDataSetChanged to show up.
        adapter = new TextEmptyAdapter<>(this, R.layout.list_item_text2, list.toShowList());
        return adapter;
    }

    @Override
    protected void onPush() {
        Intent intent = new Intent(this, VCardBusinessAcitvity.class);
        // No "item" extra is passed, so the edit screen starts blank and creates a new business.
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected ResultEx deleteItem(Object item) {
        VCardBusiness business = (VCardBusiness)item;
        // Returns the service's ResultEx unchanged. The local list is only updated in
        // onDeletedItem.
        ResultEx result = VCardManager.getInstance().getWebService().deleteBusinessToService(business.getKeyId());
        return result;
    }

    @Override
    protected void onDeletedItem(Object item) {
        // Removes the local copy, then rebuilds the rows so the deleted business disappears.
        list.remove(item);
        adapter.clear();
        adapter.addAll(list.toShowList());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemClick(Object item) {
        VCardBusiness business = (VCardBusiness)item;
        Intent intent = new Intent(this, VCardBusinessAcitvity.class);
        intent.putExtra("item", business);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onEditFinish(Object item) {
        VCardBusiness business = (VCardBusiness) item;

        // Matches by key id. An edit keeps its position and a new business goes to the end, because
        // nothing re-sorts the list.
        boolean isedit = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKeyId().equals(business.getKeyId())) {
                list.remove(i);
                list.add(i, business);
                isedit = true;
                break;
            }
        }

        if (!isedit) {
            list.add(business);
        }

        // Rebuilds the rows from the merged list so the edited or added business is shown.
        adapter.clear();
        adapter.addAll(list.toShowList());
        adapter.notifyDataSetChanged();
    }

}
