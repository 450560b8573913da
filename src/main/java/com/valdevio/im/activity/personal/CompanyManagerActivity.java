/*
 * Lists the user's company cards in a SubmenuListActivity and lets the user add, edit or delete
 * them. init() fills a VCardCompanyList from the "list" extra and sorts it, and createAdapter()
 * wraps that same list. Adding or editing opens CompanyActivity with REQUEST_EDIT, and the
 * returned company is merged through onEditFinish(). Attested companies can be neither edited nor
 * deleted. Deletion asks the server via deleteItem(), then removes the item locally in
 * onDeletedItem().
 */
package com.valdevio.im.activity.personal;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.adapter.VCardCompanyAdapter;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCardCompany;
import com.valdevio.im.dataFramework.model.list.VCardCompanyList;
import com.rj.framework.structs.ResultEx;

import java.util.List;

/**
 * 公司VCard管理Activity
 */
public class CompanyManagerActivity extends SubmenuListActivity {

    private VCardCompanyList list;

    private VCardCompanyAdapter companyAdapter;

    @Override
    public void init() {

        // The list is built before super.init() so it exists when createAdapter() hands it to the
        // adapter.
        list = new VCardCompanyList();
        List<VCardCompany> paramelist = (List) getIntent().getSerializableExtra("list");
        if(paramelist != null) {
            list.addAll(paramelist);
            // Sorting happens only when an extra was supplied. Without one, the list starts empty.
            list.sort();
        }

        super.init();
    }

    @Override
    protected String createTitle() {
        return getString(R.string.title_activity_company_manager);
    }

    @Override
    protected BaseAdapter createAdapter() {

        companyAdapter = new VCardCompanyAdapter(this,list);

        return companyAdapter;
    }

    @Override
    protected void onPush() {
        Intent intent = new Intent(this, CompanyActivity.class);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected ResultEx deleteItem(Object item) {
        VCardCompany company = (VCardCompany)item;
        ResultEx result = VCardManager.getInstance().getWebService().deleteCompanyToService(company.getKeyId());
        return result;
    }

    @Override
    protected void onDeletedItem(Object item) {
        list.remove(item);
        companyAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean befaultDelete(Object item) {

        VCardCompany company = (VCardCompany)item;
        // Attested companies (checkIsTrue()) are blocked with a toast and false is returned. All
        // others may be deleted.
        if (company.checkIsTrue()) {
            showToast(getString(R.string.tips_company_attestation_cannotedit));
            return false;
        }

        return true;
    }

    @Override
    protected void onEditFinish(Object object) {
        VCardCompany item = (VCardCompany) object;

        // Merges by keyId. A company with a matching key replaces the old entry at the same index;
        // otherwise it is appended. For example, editing the second company puts the new copy back
        // at index 1 before sorting.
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
        companyAdapter.notifyDataSetChanged();
        // RESULT_OK tells the caller that the company list changed.
        setResult(RESULT_OK);
    }

    @Override
    protected void onItemClick(Object item) {
        VCardCompany company = (VCardCompany)item;
        // Uses the same attestation rule as delete, so an attested company never reaches the edit
        // screen.
        if (company.checkIsTrue()) {
            showToast(getString(R.string.tips_company_attestation_cannotedit));
            return;
        }
        Intent intent = new Intent(this, CompanyActivity.class);
        intent.putExtra(CompanyActivity.PARAME_KEY_ITEM, company);
        startActivityForResult(intent, REQUEST_EDIT);
    }

}
