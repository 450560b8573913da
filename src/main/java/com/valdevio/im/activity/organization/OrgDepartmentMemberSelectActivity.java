/*
 * Lets the user pick organization members from a combined department-and-member list and returns
 * the picks to the caller. init reads the org id, the bound flag and a comma-separated list of
 * already selected ids. loadData fetches departments and members and pre-marks members whose key
 * id is in that list, setupList moves the fetched lists into the adapter, and the OK button puts
 * the adapter's selection in the result intent under RESULT_SELECT_LIST and finishes.
 */
package com.valdevio.im.activity.organization;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.ListActivityBase;
import com.valdevio.im.adapter.OrgDepartmentAndMemberAdapter;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.DepartmentMemberResult;
import com.valdevio.im.dataFramework.model.list.OrgDepartmentList;
import com.valdevio.im.dataFramework.model.list.OrganizationMemberList;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.rj.framework.structs.ResultEx;

/**
 * 组织架构人员选择
 */
public class OrgDepartmentMemberSelectActivity extends ListActivityBase {

    private String orgId;
    private OrgDepartmentList departmentList;
    private OrganizationMemberList memberList;
    public static final String PARAME_ORGID = "orgId";
    public static final String PARAME_SELECTS = "selected";
    public static final String PARAME_DATA_BINDED = "binded";
    public static final String RESULT_SELECT_LIST = "selectlist";
    private OrgDepartmentAndMemberAdapter adapter;
    private boolean binded;
    private String[] selectList;

    @Override
    public void init() {
        super.init();
        orgId = getIntent().getStringExtra(PARAME_ORGID);
        binded = getIntent().getBooleanExtra(PARAME_DATA_BINDED, false);

        // For example "u1,u2" gives ["u1","u2"]; a missing or empty extra leaves selectList null,
        // so no member is pre-marked.
        String selectstr = getIntent().getStringExtra(PARAME_SELECTS);
        if (!TextUtils.isEmpty(selectstr)) {
            selectList = selectstr.split(",");
        }

        tb_bopbar.setTitle(R.string.title_activity_member_select_list);
        // The only button added, with key 0; onTopbarBtnClick ignores the key and returns the
        // selection for any click.
        tb_bopbar.addRightBtn(new TopBarBtnItem(0, getString(R.string.btn_ok)));

    }

    @Override
    public void onTopbarBtnClick(int key) {
        OrganizationMemberList selectdata = adapter.getSelectList();
        Intent intent = new Intent();
        intent.putExtra(RESULT_SELECT_LIST, selectdata);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected BaseAdapter createAdapter() {
        // These empty lists are placeholders until the first successful load, and they make
        // memberList non-null for the check in loadData.
        departmentList = new OrgDepartmentList();
        memberList = new OrganizationMemberList();
        adapter = new OrgDepartmentAndMemberAdapter(this, departmentList, memberList);
        return adapter;
    }

    @Override
    protected void setupList(BaseAdapter adapter, ResultEx result) {
        if (result != null && result.isSuccess()) {
            DepartmentMemberResult data = (DepartmentMemberResult) result.getTag();
            departmentList = data.getDepartmentList();
            memberList = data.getMemberList();
            this.adapter.setList(departmentList, memberList);
        }
    }

    @Override
    protected ResultEx loadData() {
        ResultEx result = new ResultEx();
        DepartmentMemberResult data = ImOrganizationManager.getInstance().getWebService().getDepartmentAndMember(orgId, binded);
        if (data != null) {
            result.setSuccess(true);
            result.setTag(data);

            //设置选中的成员
            if (memberList != null && selectList != null) {
                OrganizationMemberList temp = new OrganizationMemberList();
                temp.addAll(data.getMemberList());

                for (String key : selectList) {
                    for (int i = 0; i < temp.size(); i++) {
                        if (!TextUtils.isEmpty(key) && key.equals(temp.get(i).getKeyId())) {
                            temp.get(i).setSelected(true);
                            temp.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
}
