/*
 * Fetches the services under an organization from the server in the background and draws them
 * grouped by owning organization, then by type. setupView walks the list once: it opens a bordered
 * block whenever the organization id changes and a titled grid whenever the type changes. Each
 * grid receives its collected items when the next type starts or when the walk ends. Blocks for
 * organizations other than the requested one get an alliance mark in their title. Tapping a cell
 * opens a sub-organization, a service account or a service product, depending on its target type.
 */
package com.valdevio.im.activity.organization;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.serviceProduct.ServiceProductDetailActivity;
import com.valdevio.im.adapter.OrgServiceAdapter;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.OrgSubService;
import com.valdevio.im.dataFramework.model.list.OrgSubServiceList;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;

public class OrgServiceListActivity extends ImActivityBase {
    public static final String PARAME_ORGID = "orgId";
    private String orgId;
    private LinearLayout ll_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_service_list);
        // Called after setContentView so that findViewById in init finds the layout's views.
        init();
    }

    @Override
    public void init() {
        super.init();
        orgId = getIntent().getStringExtra(PARAME_ORGID);

        ll_content = (LinearLayout) findViewById(R.id.org_service_content);

        asyncWork();
    }

    private void setupView(OrgSubServiceList list) {
        // Cleared first so a repeated load does not stack blocks; a null or empty list leaves the
        // screen blank.
        ll_content.removeAllViews();
        if (list == null || list.isEmpty()) return;

        // Only consecutive items are grouped, so the list must arrive ordered by organization and
        // then type. One type split into two runs produces two grids.
        ArrayList<OrgSubService> tempList = null;  //展示的数据列表
        String lastOrg = null;
        String lastType = null;

        LinearLayout ll_orgContent = null;  //展示类型数据列表
        GridView gv_typeContent = null; //展示类型数据列表

        for (OrgSubService item : list) {
            // getOrganizationId must not be null. Comparing it with the null lastOrg gives false,
            // so the first item always opens an organization block.
            if (!item.getOrganizationId().equals(lastOrg)) {   //组织的第一个
                //添加组织标题
                View orgView;
                if (item.getOrganizationId().equals(orgId)) {
                    orgView = createOrgBlock(item.getOrgName());
                } else {
                    orgView = createOrgBlock(item.getOrgName() + getString(R.string.mark_alliance));
                }
                ll_orgContent = (LinearLayout) orgView.findViewById(R.id.content_block);
                ll_content.addView(orgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                lastOrg = item.getOrganizationId();
                // each organization starts its own type blocks
                lastType = null;
            }

            // Because lastType was reset, a type repeated under a new organization still starts a
            // new grid. For example, items (A,x), (A,x), (A,y), (B,y) give block A with grids x of
            // 2 and y of 1, and block B with grid y of 1.
            if (!item.getType().equals(lastType)) {
                //类型变化
                if (tempList != null) {
                    // gv_typeContent still points at the previous grid here, so the finished group
                    // goes to it before the new grid replaces the reference.
                    OrgServiceAdapter adapter = new OrgServiceAdapter(this, tempList);
                    gv_typeContent.setAdapter(adapter);
                }

                //添加类型标题
                View typeView = createTypeBlock(item.getTypeName());
                gv_typeContent = (GridView) typeView.findViewById(R.id.grid);
                gv_typeContent.setOnItemClickListener(onServiceClick);
                ll_orgContent.addView(typeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tempList = new ArrayList<>();  //展示不同数据列表
                lastType = item.getType();
            }

            // tempList is always set by now, since the first item always opens a type block.
            tempList.add(item);
        }
        // The last group is never closed inside the loop, so its grid gets its adapter here.
        if (tempList != null && tempList.size() > 0){
            OrgServiceAdapter adapter = new OrgServiceAdapter(this, tempList);
            gv_typeContent.setAdapter(adapter);
        }
    }


    private AdapterView.OnItemClickListener onServiceClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast expects each grid's OrgServiceAdapter to hold OrgSubService items.
            OrgSubService item = (OrgSubService) parent.getItemAtPosition(position);
            if (item != null) {
                // Any other target type is ignored.
                if (item.getTargetType() == OrgSubService.TYPE_ORG) {//下级组织
                    LinkUtils.openServiceOrg(OrgServiceListActivity.this, item.getTargetId());
                } else if (item.getTargetType() == OrgSubService.TYPE_USER) {  //个人
                    LinkUtils.openServiceAccount(OrgServiceListActivity.this, item.getTargetId(), item.getWaiterTel());
                } else if (item.getTargetType() == OrgSubService.TYPE_SERVICE) {  //服务产品
                    Intent intent = new Intent(OrgServiceListActivity.this, ServiceProductDetailActivity.class);
                    intent.putExtra("id", item.getTargetId());
                    startActivity(intent);
                }
            }
        }
    };

    private View createTypeBlock(String typeName) {
        View view = getLayoutInflater().inflate(R.layout.view_title_sub_block, null, false);
        TextView tv_title = (TextView) view.findViewById(R.id.title);
        tv_title.setText(typeName);
        return view;
    }

    private View createOrgBlock(String orgName) {
        View view = getLayoutInflater().inflate(R.layout.view_title_border, null, false);
        TextView tv_title = (TextView) view.findViewById(R.id.title);
        tv_title.setText(orgName);
        return view;
    }


    @Override
    protected ResultEx doInBackground(int taskId, Object... params) {
        ResultEx result = new ResultEx();
        // Only a non-empty list counts as success; otherwise onPostExecute skips setupView and the
        // screen stays as it was.
        OrgSubServiceList list = ImOrganizationManager.getInstance().getWebService().getSubServiceListFromServer(orgId);
        if (list != null && list.size() > 0) {
            result.setSuccess(true);
            result.setTag(list);
        }
        return result;
    }


    @Override
    protected void onPostExecute(int taskId, ResultEx result) {
        super.onPostExecute(taskId, result);
        if (result != null && result.isSuccess()) {
            OrgSubServiceList list = (OrgSubServiceList) result.getTag();
            setupView(list);
        }
    }
}
