/*
 * Lists the user's vcard school entries on top of SubmenuListActivity, taking the starting entries
 * from the intent and keeping them in a working VcardSchoolList. Adding and editing open
 * VCardSchoolActivity, and deleting goes to the web service by key id. After each change, the
 * adapter is cleared and refilled from the working list.
 */
package com.valdevio.im.activity.personal;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.vcard.VCardSchoolActivity;
import com.valdevio.im.adapter.VCardSchoolAdapter;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VcardSchool;
import com.valdevio.im.dataFramework.model.list.VcardSchoolList;
import com.rj.framework.structs.ResultEx;

import java.util.List;

public class SchoolManagerActivity extends SubmenuListActivity {

    private VCardSchoolAdapter adapter;
    private VcardSchoolList list;

    @Override
    protected String createTitle() {
        return getString(R.string.title_activity_school_manager);
    }

    @Override
    protected BaseAdapter createAdapter() {
        list = new VcardSchoolList();
        // Entries arrive as a serializable extra under PARAME_KEY_LIST. The adapter starts from
        // its own empty VcardSchoolList and is then filled from the working list.
        List<VcardSchool> parameList = (List<VcardSchool>)getIntent().getSerializableExtra(PARAME_KEY_LIST);
        list.addAll(parameList);
        adapter = new VCardSchoolAdapter(this, new VcardSchoolList());
        adapter.addAll(list);
        return adapter;
    }

    @Override
    protected void onPush() {
        Intent intent = new Intent(this, VCardSchoolActivity.class);
        // No item extra is sent, so the edit screen starts empty. Whatever it returns reaches
        // onEditFinish through onActivityResult.
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected ResultEx deleteItem(Object object) {
        VcardSchool item = (VcardSchool)object;
        ResultEx result = VCardManager.getInstance().getWebService().deleteSchoolToService(item.getKeyId());
        return result;
    }

    @Override
    protected void onDeletedItem(Object item) {
        // The working list is the source of truth, so the adapter is rebuilt from it rather than
        // edited in place.
        list.remove(item);
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemClick(Object item) {
        VcardSchool school = (VcardSchool)item;
        Intent intent = new Intent(this, VCardSchoolActivity.class);
        intent.putExtra("item", school);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onEditFinish(Object item) {
        VcardSchool school = (VcardSchool)item;
        boolean isedit = false;
        // Matches entries by key id. A returned entry whose id is already present replaces that
        // entry at the same position; otherwise it is appended. For example, editing the second of
        // three schools keeps it second, while a new school becomes the fourth.
        for(int i = 0;i<list.size();i++){
            if(list.get(i).getKeyId().equals(school.getKeyId())){
                list.remove(i);
                list.add(i, school);
                isedit = true;
                break;
            }
        }
        if(!isedit){
            list.add(school);
        }
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
