/*
 * Lists a group's members in a grid with their mute state and lets the user mute or unmute one
 * after a confirmation. init reads the group id, binds an adapter to an empty list and starts
 * asyncWork. doInBackground loads the members, removes the current user and sorts them, and
 * onPostExecute stores that list in the field and passes it to the adapter. A tap confirms the
 * change and calls ImGroupManager. When the call succeeds, the local flag is flipped, the list is
 * sorted again and the result is set to RESULT_OK.
 */
package com.valdevio.im.activity.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.GroupMemberAdapter;
import com.valdevio.im.dataFramework.manager.GroupMemberMamager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.model.GroupMember;
import com.valdevio.im.dataFramework.model.list.GroupMemberList;
import com.rj.framework.structs.ResultEx;

import rx.functions.Action1;

public class NoTalkingSettingActivity extends ImActivityBase implements AdapterView.OnItemClickListener {

    /**
     * Intent extra key under which the caller must pass the group id; without it groupId is null.
     */
    public static final String PARAME_KEY_GROUPID = "groupid";

    GroupMemberMamager groupMemberMamager;
    private GridView gv_members;
    private GroupMemberAdapter adapter;
    /**
     * Replaced by the loaded list in onPostExecute, so the sort in the confirmation callback acts
     * on the members last shown.
     */
    private GroupMemberList list;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_talking_setting);
        init();
    }

    @Override
    public void init() {
        super.init();
        groupMemberMamager = GroupMemberMamager.getInstance();
        groupId = getIntent().getStringExtra(PARAME_KEY_GROUPID);

        gv_members = (GridView) findViewById(R.id.gridview);
        list = new GroupMemberList();
        adapter = new GroupMemberAdapter(this, list);
        // Makes the adapter draw each member's mute state, which is the point of this screen.
        adapter.setShowNoTalking(true);
        gv_members.setAdapter(adapter);
        gv_members.setOnItemClickListener(this);
        loadData();
    }

    private void loadData() {
        asyncWork();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupMember groupMember = (GroupMember) parent.getItemAtPosition(position);
        setNoTalking(groupMember);
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        GroupMemberList list = groupMemberMamager.getGroupMembers(groupId);
        // With no members, the result stays unsuccessful and the grid keeps its empty list.
        if (list == null || list.size() <= 0) {
            return result;
        }
        //删除自己
        String currentUserId = getImApplication().getCurrentAccountId();
        // Only the first entry whose user id equals the current account id is removed. The break
        // stops the loop before the removal can shift later indices.
        for (int i = 0; i < list.size(); i++) {
            if (currentUserId.equals(list.get(i).getUserId())) {
                list.remove(i);
                break;
            }
        }
        result.setSuccess(true);
        list.sort();
        result.setTag(list);
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if (result.isSuccess()) {
            list = (GroupMemberList) result.getTag();
            adapter.updateList(list);
        }
    }

    private void setNoTalking(final GroupMember groupMember) {
        final boolean forbid;
        String title;
        // The requested state is always the opposite of the current one. For example, a muted
        // member gets forbid = false and the "unmute" prompt.
        if (groupMember.isNoTalking()) {
            forbid = false;
            title = getString(R.string.tips_set_notalking_false, groupMember.getUser().getShowName());
        } else {
            forbid = true;
            title = getString(R.string.tips_set_notalking_true, groupMember.getUser().getShowName());
        }

        //设置禁言
        showConfirm(title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress(true);
                ImGroupManager.getInstance().forbidspeakObservable(groupId, groupMember.getUserId(), forbid).subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(final ResultEx resultEx) {
                        // The progress indicator is hidden before the result is checked, so it
                        // goes away on failure too.
                        showProgress(false);
                        if (checkResult(resultEx)) {
                            // The local flag is flipped only after checkResult accepts the server
                            // reply, so a failed call leaves the grid unchanged.
                            groupMember.setNoTalking(!groupMember.isNoTalking());
                            list.sort();
                            adapter.notifyDataSetChanged();
                            // Tells the calling screen that at least one member's mute state
                            // changed.
                            setResult(RESULT_OK);
                        }
                    }
                });
            }
        });
    }
}
