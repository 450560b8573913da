/*
 * Edits the user's list of contact strings. init copies the incoming list into editList for an
 * adapter and adds one blank entry when the list is empty, so there is always a row to type into.
 * The top-bar button flushes the adapter's pending input, checks entries that look like e-mail
 * addresses, and sends the non-empty strings to the server as an array. Success shows a toast,
 * sets RESULT_OK and closes. isEdited compares editList with sourceList entry by entry.
 */
package com.valdevio.im.activity.vcard;

import android.os.Bundle;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.activity.EditActivityBase;
import com.valdevio.im.adapter.VCardContactEditAdapter;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCardContact;
import com.valdevio.im.dataFramework.model.list.VCardContactList;
import com.valdevio.im.util.InputUtils;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

public class VcardContactsEditManagerActivity  extends EditActivityBase implements View.OnClickListener {

    public static final String PARAME_KEY_LIST = "list";

    private List<VCardContact> sourceList;  // 原始项
    private VCardContactList editList;      // 编辑项
    private VCardContactEditAdapter adapter;

    /**
     * 列表
     */
    private InScrollListView lfl_list;
    private View btn_add;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcard_contacts_edit_manager);
        init();
    }

    @Override
    public void init() {
        super.init();

        btn_add = findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

        lfl_list = (InScrollListView) findViewById(R.id.list);
        lfl_list.setShowDividing(true);

        // When no list is passed, sourceList becomes an empty list so isEdited can call size and
        // isEmpty on it.
        sourceList = (List<VCardContact>) this.getIntent().getSerializableExtra(PARAME_KEY_LIST);
        editList = new VCardContactList();
        if(sourceList != null){
            for (VCardContact item:sourceList) {
                editList.add(item.clone());
            }
        }else{
            sourceList = new ArrayList<VCardContact>();
        }

        if(editList.size() == 0){
            editList.add(new VCardContact());
        }

        adapter = new VCardContactEditAdapter(this,editList);
        lfl_list.setAdapter(adapter);

    }


    @Override
    public void onTopbarBtnClick(int key) {
        // saveChange runs first so text still being typed reaches the items before they are read;
        // isEdited does the same.
        adapter.saveChange();
        List<VCardContact> list = adapter.getList();
        if(checkData(list)){
            List<String> values = new ArrayList<String>();
            for (VCardContact item:list) {
                // Null or empty contacts are dropped; the others are sent untrimmed.
                if(item.getContact() != null && !item.getContact().isEmpty()){
                    values.add(item.getContact());
                }
            }

            // The list goes to asyncWork as the extra argument that doInBackground reads back as
            // params[0].
            this.asyncWork(0, values);
        }
    }

    private boolean checkData(List<VCardContact> list) {
        boolean result = true;
        for (VCardContact item:list) {
            if(item.getContact() != null && !item.getContact().isEmpty()){
                String tempValue = item.getContact().trim();
                // Only values containing "@" must pass InputUtils.isEmail. "abc" is accepted as
                // is, while "a@b" is checked, and the first failure stops the loop with one toast.
                if(!tempValue.isEmpty() && item.getContact().trim().contains("@") &&  !InputUtils.isEmail(tempValue)){
                    showToast(R.string.tips_email_error);
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isEdited() {
        adapter.saveChange();
        // With no original contacts, the single starter row counts as an edit only once it has
        // text.
        if(sourceList.isEmpty() && editList.size() == 1){
            String contact = editList.get(0).getContact();
            return contact != null && !contact.isEmpty();
        }
        if(sourceList.size() != editList.size()){
            return true;
        }
        // Entries are compared in order by their contact string.
        for (int i=0;i<editList.size();i++){
            if(!sourceList.get(i).getContact().equals(editList.get(i).getContact())){
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Any click handled here is the add button, which appends a blank contact row.
        adapter.addItem(new VCardContact());
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
       List<String> values = (List<String>) params[0];
        ResultEx result = VCardManager.getInstance().getWebService().saveContacts(values.toArray(new String[]{}));
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if(this.checkResult(result)){
            showToast(R.string.tips_save_success);
            this.setResult(RESULT_OK);
            this.finish();
        }
    }
}
