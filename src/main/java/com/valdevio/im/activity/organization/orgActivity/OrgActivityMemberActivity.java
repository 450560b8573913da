/*
 * Loads the members of one organization activity and shows them grouped by issue, one titled grid
 * per group, inside a vertical layout. If the user has signed up and the activity has issues, a
 * top-bar menu opens a multi-select screen. The chosen issue codes are joined with commas and sent
 * with ACTION_SET_ISSUE, and a successful save reloads the member list. Tapping a member in any
 * grid opens that account's card.
 */
package com.valdevio.im.activity.organization.orgActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.common.SelectItemActivity;
import com.valdevio.im.adapter.OrgActivityMemberAdapter;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.OrgActivityIssue;
import com.valdevio.im.dataFramework.model.OrgActivityMember;
import com.valdevio.im.dataFramework.model.list.OrgActivityMemberList;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 组织活动成员
 */
public class OrgActivityMemberActivity extends ImActivityBase implements AdapterView.OnItemClickListener {

    /**
     * Intent extra holding the serialized OrgActivity. Without it, the screen closes at once.
     */
    public static final String PARAME_KEY_ITEM = "item";

    /**
     * Request code for the issue multi-select screen, checked in onActivityResult.
     */
    public static final int REQUERY_KEY_SELECT_ISSSUE = 1000;


    /**
     * Action codes that doInBackground and onPostExecute branch on: load the member list, or save
     * the selected issues.
     */
    private static final int ACTION_LOAD = 0;
    private static final int ACTION_SET_ISSUE = 1;

    private OrgActivity orgActivity;
    private LinearLayout ll_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_activity_member);

        init();
    }

    @Override
    public void init() {
        super.init();

        orgActivity = (OrgActivity)getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        // The else branch keeps a missing activity from reaching any code that uses it.
        if(orgActivity==null){
            finish();
        }
        else {

            ll_layout = (LinearLayout) findViewById(R.id.member_list);

            // The menu appears only when the user has signed up and the issue list is non-null and
            // non-empty; otherwise the top-bar menu is hidden.
            if(orgActivity.isSignuped() && orgActivity.getIssueList()!=null && orgActivity.getIssueList().size()>0){
                ArrayList<PopMenuItem> menuItems = new ArrayList<>();
                // Key 0 here is the case handled in onTopbarMenuItemClick.
                menuItems.add(new PopMenuItem(getString(R.string.orgactivity_memu_set_issue), 0, -1));
                tb_bopbar.setMenuItems(menuItems);
            }
            else{
                tb_bopbar.setShowMenu(false);
            }

            asyncWork(ACTION_LOAD);
        }
    }

    @Override
    public void onTopbarMenuItemClick(int key) {
        switch (key){
            case 0:
                //选择议题
                Intent intent = new Intent(this, SelectItemActivity.class);
                intent.putExtra("title", getString(R.string.title_activity_issue_select));
                intent.putExtra("items", orgActivity.getIssueList());
                intent.putExtra("selecttype", SelectItemActivity.MULTI_SELECT);
                startActivityForResult(intent, REQUERY_KEY_SELECT_ISSSUE);
                break;
        }
    }

    private void setupShow(OrgActivityMemberList list){

        // Clearing first lets a reload after setting issues replace the old groups instead of
        // adding to them.
        ll_layout.removeAllViews();

        //按issue分组
        HashMap<String, OrgActivityMemberList> memberListHashMap = new HashMap<String, OrgActivityMemberList>();
        // Members are grouped by issue key in a HashMap, which accepts null, so all members with a
        // null key share one group. For example, keys "a", null, "a" make two groups, of sizes 2
        // and 1. HashMap order is not defined, so group order may differ between loads.
        for (OrgActivityMember item : list){
            OrgActivityMemberList tempList = memberListHashMap.get(item.getIssueKeyId());
            if(tempList==null){
                tempList = new OrgActivityMemberList();
                memberListHashMap.put(item.getIssueKeyId(), tempList);
            }
            tempList.add(item);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for(OrgActivityMemberList subList: memberListHashMap.values()){

            if(subList.size()>0) {
                View tempView = inflater.inflate(R.layout.view_orgactivity_member, null, false);

                TextView title = (TextView) tempView.findViewById(R.id.member_title);

                // Members whose issue key is null or empty get no title. Otherwise the title is
                // the first member's issue name, since all members of a group share the key.
                if(subList.get(0).getIssueKeyId()==null || subList.get(0).getIssueKeyId().isEmpty()){
                    title.setVisibility(View.GONE);
                }
                else {
                    title.setVisibility(View.VISIBLE);
                    title.setText(subList.get(0).getIssueName());
                }

                GridView grid = (GridView)tempView.findViewById(R.id.member_grid);
                OrgActivityMemberAdapter adapter = new OrgActivityMemberAdapter(this, subList);
                grid.setAdapter(adapter);
                // Every grid shares this listener; onItemClick reads the item from the parent it
                // receives, so each grid resolves its own members.
                grid.setOnItemClickListener(this);

                ll_layout.addView(tempView);

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUERY_KEY_SELECT_ISSSUE && resultCode == RESULT_OK){
            List<OrgActivityIssue> selectItems = (List<OrgActivityIssue>)data.getSerializableExtra("selectitems");
            StringBuilder issue = new StringBuilder();
            // A null selection leaves the builder empty, and the empty string is still sent to the
            // server.
            if(selectItems!=null){
                for (OrgActivityIssue item : selectItems){
                    // Codes are joined with a trailing comma that is removed below. For example,
                    // codes 3 and 7 give "3,7," and then "3,7".
                    issue.append(item.getCode()).append(",");
                }
                if(issue.length()>0){
                    issue.deleteCharAt(issue.length()-1);
                }
            }
            //设置议题
            asyncWork(ACTION_SET_ISSUE, issue.toString());
        }
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();

        if(action==ACTION_LOAD){
            OrgActivityMemberList list = OrgActivityManager.getInstance().getWebService().getMemberFromService(orgActivity.getKeyId());
            if(list!=null){
                result.setSuccess(true);
                result.setTag(list);
            }
        }
        else if(action==ACTION_SET_ISSUE){
            String issue = (String)params[0];
            // The service's ResultEx replaces the local one, so its success flag decides the
            // outcome.
            result = OrgActivityManager.getInstance().getWebService().setIssueToService(orgActivity.getKeyId(), issue);
        }

        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        if(action==ACTION_LOAD) {
            // A failed load leaves the current groups on screen.
            if (result.isSuccess()) {
                OrgActivityMemberList list = (OrgActivityMemberList) result.getTag();
                setupShow(list);
            }
        }
        else if(action==ACTION_SET_ISSUE){
            if(checkResult(result)){
                // After a successful save, the members are reloaded so the grouping shows the new
                // issues.
                asyncWork(ACTION_LOAD);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid item at the tapped position is cast to ImAccount, and its key id opens the
        // account card.
        ImAccount item = (ImAccount)parent.getItemAtPosition(position);
        if(item !=null){
            LinkUtils.openAccountCard(this, item.getKeyId());
        }
    }
}
