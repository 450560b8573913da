/*
 * Lists the membership applications of one organization page by page and removes entries once they
 * are handled. Paging follows the base list activity's hooks: loadData fetches a page for the
 * current account, onRefreshData replaces the list and onLoadData appends to it. An entry can be
 * agreed to from its row after a confirmation, or opened in ApplyDetailActivity, whose RESULT_OK
 * reply removes the matching entry. Both paths find entries by key id in the list built in
 * createAdapter.
 */
package com.valdevio.im.activity.organization.orgControl;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.OrgApplyListAdapter;
import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.dataFramework.model.list.OrganizationMemberList;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.rj.framework.structs.ResultEx;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ApplyListActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {

    public static final String PARAME_ORGID = "orgId";
    /**
     * Request code for the detail screen. onActivityResult reacts only to this code.
     */
    private static final int REQUEST_CODE_HANDLE = 10000;
    private String orgId;
    /**
     * Backing list shared with the adapter. It is created in createAdapter, so it is null until
     * that runs.
     */
    private OrganizationMemberList list;
    private OrgApplyListAdapter applyAdapter;

    @Override
    public void init() {
        // orgId is stored before delegating to the base init, so it is already set if that init
        // leads to loadData.
        orgId = getIntent().getStringExtra(PARAME_ORGID);
        super.init();
    }

    @Override
    protected void setupShow() {
        tb_bopbar.setTitle(R.string.titel_activity_applylist);
        tb_bopbar.setShowMenu(false);
        lv_list.setOnItemClickListener(this);
    }


    @Override
    protected BaseAdapter createAdapter() {
        list = new OrganizationMemberList();
        applyAdapter = new OrgApplyListAdapter(this, list);
        // The agree action asks for confirmation first and only then calls agree(item).
        applyAdapter.setOnActionListener(new OrgApplyListAdapter.OnActionListener() {
            @Override
            public void onApply(final OrganizationMember item) {

                showConfirm(getString(R.string.tips_apply_agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        agree(item);
                    }
                });
            }

            @Override
            public void onReject(OrganizationMember item) {

            }
        });
        return applyAdapter;
    }

    @Override
    protected ResultEx loadData(int start) {
        ResultEx result = new ResultEx();
        OrganizationMemberList list = OrgControlService.getInstance().getOrgApplyList(orgId, getImApplication().getCurrentAccountId(), start, pageSize);
        if (list != null) {
            result.setSuccess(true);
            result.setTag(list);
        }
        return result;
    }

    @Override
    protected void onRefreshData(ResultEx resultEx) {
        // A refresh replaces the whole list, and a failed refresh keeps the old entries on screen.
        if (resultEx != null && resultEx.isSuccess()) {
            list.clear();
            OrganizationMemberList newList = (OrganizationMemberList) resultEx.getTag();
            list.addAll(newList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLoadData(ResultEx resultEx) {
        // Entries are appended as returned, with no de-duplication.
        if (resultEx != null && resultEx.isSuccess()) {
            OrganizationMemberList newList = (OrganizationMemberList) resultEx.getTag();
            list.addAll(newList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The detail screen returns RESULT_OK after a successful agree or reject, or after an
        // agree answered with code 20000. The first entry with the returned member's key id is
        // removed, and the loop stops there.
        if (REQUEST_CODE_HANDLE == requestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    OrganizationMember item = (OrganizationMember) data.getSerializableExtra(ApplyDetailActivity.PARAME_ITEM);
                    if(item != null)
                    {
                        for(int i =0; i<list.size(); i++)
                        {
                            if(item.getKeyId().equals(list.get(i).getKeyId()))
                            {
                                list.remove(i);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only the key id and orgId are sent, so the detail screen reloads the application itself
        // and skips its local record status writes.
        OrganizationMember item = (OrganizationMember) parent.getItemAtPosition(position);
        if (item != null) {
            Intent intent = new Intent(this, ApplyDetailActivity.class);
            intent.putExtra(ApplyDetailActivity.PARAME_KEYID, item.getKeyId());
            intent.putExtra(ApplyDetailActivity.PARAME_ORGID, orgId);
            startActivityForResult(intent, REQUEST_CODE_HANDLE);
        }

    }

    /**
     * Agrees straight from the list, using the member's own organization id rather than orgId.
     * When checkResult accepts the result, the first entry with the same key id is removed. No
     * local record status is written here.
     */
    private void agree(final OrganizationMember item) {
        showProgress(true);
        Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {


                ResultEx result = OrgControlService.getInstance().agreeApply(item.getOrganizationID(), getImApplication().getCurrentAccountId(), item.getKeyId(), "", "");
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(ResultEx resultEx) {

                        showProgress(false);
                        if (checkResult(resultEx)) {
                            for(int i =0; i<list.size(); i++)
                            {
                                if(item.getKeyId().equals(list.get(i).getKeyId()))
                                {
                                    list.remove(i);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                });
    }


}
