/*
 * Shows, a page at a time, the members of the meeting whose id comes in the intent. loadData asks
 * the organization web service for pageSize members from the start offset. A refresh clears the
 * list and then takes the same append path as loading more. Tapping a member opens that user's
 * account card.
 */
package com.valdevio.im.activity.organization.orgMeeting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.MemberListAdapter;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.dataFramework.model.list.OrganizationMemberList;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

/**
 * 参会人员: the members of the meeting given under "meetingId", a page at a time. A click opens
 * the member's card.
 */
public class MeetingMemberListActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {

    public static final String PARAME_MEETINGID = "meetingId";

    private String meetingId;
    private OrganizationMemberList list;
    private MemberListAdapter adapter;

    @Override
    protected void setupShow() {
        meetingId = getIntent().getStringExtra(PARAME_MEETINGID);
        tb_bopbar.setTitle(R.string.title_activity_meeting_member_list);
        tb_bopbar.setShowMenu(false);
        lv_list.setOnItemClickListener(this);
    }

    @Override
    protected BaseAdapter createAdapter() {
        list = new OrganizationMemberList();
        adapter = new MemberListAdapter(this, R.layout.list_item_default4, list);
        return adapter;
    }

    @Override
    protected ResultEx loadData(int start) {
        ResultEx result = new ResultEx();
        // start is the offset the base class passes and pageSize is its page length; with a page
        // size of 20, the second page asks for members 20 to 39.
        OrganizationMemberList items = ImOrganizationManager.getInstance().getWebService().getMeetingMemberList(meetingId, start, pageSize);
        if (items != null) {
            result.setSuccess(true);
            result.setTag(items);
        }
        return result;
    }

    @Override
    protected void onRefreshData(ResultEx result) {
        // Clearing and then calling onLoadData keeps one append path for both refresh and load
        // more.
        list.clear();
        onLoadData(result);
    }

    @Override
    protected void onLoadData(ResultEx result) {
        list.addAll((OrganizationMemberList) result.getTag());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrganizationMember member = (OrganizationMember) parent.getItemAtPosition(position);
        if (member != null) {
            // The card is looked up by the member's user id, not by its membership record.
            LinkUtils.openAccountCard(this, member.getUserId());
        }
    }
}
