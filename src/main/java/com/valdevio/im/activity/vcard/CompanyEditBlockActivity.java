/*
 * Lists the user's companies, passed in as a serializable extra, in one PersionalSubItem block.
 * Add and tap open CompanyEditActivity. The saved company it returns replaces the entry with the
 * same keyId, or is appended, and the list is then re-sorted. Long-press goes through
 * EditBlockBase's delete menu, with deleteItem calling the web service and onDeletedItem removing
 * the row. Attested companies (checkIsTrue) can be neither edited nor deleted, and RESULT_OK is
 * set after any change.
 */
package com.valdevio.im.activity.vcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.adapter.VCardCompanyAdapter2;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCardCompany;
import com.valdevio.im.dataFramework.model.list.VCardCompanyList;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.persionalItem.PersionalSubItem;
import com.rj.framework.structs.ResultEx;

import java.util.List;

public class CompanyEditBlockActivity extends EditBlockBase {

    public final static String PARAME_KEY_COMPANYLIST = "list";
    /**
     * Request code for both the add and the edit flows; they differ only in the item sent.
     */
    public final static int REQUERY_KEY_EDIT = 3000;

    private PersionalSubItem companyItem;
    private VCardCompanyAdapter2 adapter;
    private VCardCompanyList list;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_edit_block);
        init();
    }

    @Override
    public void init() {
        super.init();

        list = new VCardCompanyList();
        // A missing or empty extra leaves the list empty and the block shows no companies.
        List<VCardCompany> paramelist =(List<VCardCompany>)getIntent().getSerializableExtra(PARAME_KEY_COMPANYLIST);
        if(paramelist!=null&&paramelist.size()>0)
            list.addAll(paramelist);

        companyItem = (PersionalSubItem)findViewById(R.id.block_company);
        companyItem.setTitle(R.string.person_item_title_company);
        companyItem.setOnAddClick(onAddClick);
        companyItem.setOnItemClick(onItemClick);
        companyItem.setOnItemLongClick(onItemLongClick);

        adapter = new VCardCompanyAdapter2(this,list);

        companyItem.setAdapter(adapter);
    }

    private View.OnClickListener onAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A blank company has no existing keyId match, so the returned company is appended
            // unless the server's copy matches an entry.
            startEdit(new VCardCompany());
        }
    };

    private AdapterViewBase.OnItemClickListener onItemClick = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
            VCardCompany item = (VCardCompany)parent.getItemAtPosition(position);
            // Attested companies are blocked with a toast before any edit screen opens.
            if(item.checkIsTrue()){
                showToast(getString(R.string.tips_company_attestation_cannotedit));
            }else {
                startEdit(item);
            }
        }
    };

    private AdapterViewBase.OnItemLongClickListener onItemLongClick = new AdapterViewBase.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterViewBase parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            // No attestation check here; befaultDelete does it once the user picks delete.
            // Returning true consumes the long press.
            showDeleteMenu(item);
            return true;
        }
    };

    private void startEdit(VCardCompany item){
        Intent intent = new Intent(this,CompanyEditActivity.class);
        intent.putExtra(CompanyEditActivity.PARAME_KEY_ITEM,item);
        startActivityForResult(intent, REQUERY_KEY_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(REQUERY_KEY_EDIT == requestCode && resultCode == Activity.RESULT_OK && data!=null){
            VCardCompany item = (VCardCompany)data.getSerializableExtra(CompanyEditActivity.PARAME_KEY_ITEM);
            if(item!=null){
                boolean isedit = false;
                // Matches by keyId and replaces at the same index, e.g. an edit of the entry at
                // index 2 goes back to index 2 before sorting; with no match the company is
                // appended.
                for(int i=0;i<list.size();i++){
                    if(list.get(i).getKeyId().equals(item.getKeyId())){
                        list.remove(i);
                        list.add(i,item);
                        isedit = true;
                        break;
                    }
                }
                if(!isedit){
                    list.add(item);
                }
                // Sorting after each merge keeps the order list.sort defines no matter where the
                // item was inserted.
                list.sort();
                adapter.notifyDataSetChanged();
                // RESULT_OK tells the caller the company set changed, so it can refresh.
                setResult(Activity.RESULT_OK);
            }
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected boolean befaultDelete(Object item) {
        VCardCompany company = (VCardCompany)item;
        boolean bValue = false;
        if(company.checkIsTrue()){
            showToast(getString(R.string.tips_company_attestation_cannotedit));
        }else{
            bValue = true;
        }
        return bValue;
    }

    @Override
    protected ResultEx deleteItem(Object item) {
        VCardCompany company =(VCardCompany)item;
        // Called from DeleteTask's background thread, so the web service call runs off the UI
        // thread.
        ResultEx result = VCardManager.getInstance().getWebService().deleteCompanyToService(company.getKeyId());
        return result;
    }

    @Override
    protected void onDeletedItem(Object item) {
        // Runs only after a successful delete; removal is by object, not position.
        list.remove(item);
        adapter.notifyDataSetChanged();
    }
}
