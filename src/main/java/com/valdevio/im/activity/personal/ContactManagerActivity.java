/*
 * Lists the user's contact cards in a SubmenuListActivity and lets the user add, edit or delete
 * them. The list comes from the "list" extra, is sorted, and is shared with the adapter built in
 * createAdapter(). Add and edit open ContactActivity with REQUEST_EDIT, and the result is merged
 * in onEditFinish(). A server delete via deleteItem() is followed by local removal in
 * onDeletedItem().
 */
package com.valdevio.im.activity.personal;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.adapter.VCardContactManagerAdapter;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCardContact;
import com.valdevio.im.dataFramework.model.list.VCardContactList;
import com.rj.framework.structs.ResultEx;

import java.util.List;

/**
 * 联系方式VCard管理
 */
public class ContactManagerActivity extends SubmenuListActivity {

    private VCardContactList list;

    private VCardContactManagerAdapter contactAdapter;

    @Override
    public void init() {
        // Built before super.init() so createAdapter() can wrap it. The adapter holds this list,
        // so changes only need notifyDataSetChanged().
        list = new VCardContactList();
        List<VCardContact> paramelist = (List) getIntent().getSerializableExtra("list");
        if(paramelist != null) {
            list.addAll(paramelist);
            list.sort();
        }
        super.init();
    }

    @Override
    protected String createTitle() {
        return getString(R.string.title_activity_contact_manager);
    }

    @Override
    protected BaseAdapter createAdapter() {
        contactAdapter = new VCardContactManagerAdapter(this, R.layout.list_item_vcard_contact2, list);
        return contactAdapter;
    }

    @Override
    protected void onPush() {
        Intent intent = new Intent(this, ContactActivity.class);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected ResultEx deleteItem(Object item) {
        VCardContact contact = (VCardContact)item;
        ResultEx result = VCardManager.getInstance().getWebService().deleteContactToService(contact.getKeyId());
        return result;
    }

    @Override
    protected void onDeletedItem(Object item) {
        list.remove(item);
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemClick(Object item) {
        VCardContact contact = (VCardContact) item;
        // Unlike companies, every contact can be opened for editing; there is no attestation check
        // here.
        Intent intent = new Intent(this, ContactActivity.class);
        intent.putExtra("item", contact);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onEditFinish(Object object) {
        VCardContact item = (VCardContact) object;

        // A matching keyId replaces the entry in place, and anything else is appended. The list is
        // then sorted again so the new or edited contact lands in order.
        boolean isedit = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKeyId().equals(item.getKeyId())) {
                list.remove(i);
                list.add(i, item);
                isedit = true;
                break;
            }
        }

        if (!isedit) {
            list.add(item);
        }

        list.sort();
        contactAdapter.notifyDataSetChanged();
        // Marks the list as changed for whoever started this screen.
        setResult(RESULT_OK);
    }

}
