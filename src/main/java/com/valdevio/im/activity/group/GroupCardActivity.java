/*
 * Shows one group's card: its name and declaration, a member grid, a QR code, and an exit or
 * delete button chosen by the user's role. Members load in two passes, first from local storage
 * and then from the server. Each pass saves the list through GroupMemberMamager and redraws the
 * grid by replacing its adapter. An edit state, entered from the delete menu entry, turns taps on
 * members into kick requests. Exit, delete and kick run on ActionTask: a successful exit or delete
 * returns to MainActivity, while a kick starts a new server load.
 */
package com.valdevio.im.activity.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.adapter.GroupMemberAdapter;
import com.valdevio.im.dataFramework.manager.GroupMemberMamager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.model.GroupMember;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.dataFramework.model.list.GroupMemberList;
import com.valdevio.im.util.QRcodeManager;
import com.valdevio.im.util.onLoadGroupListener;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

public class GroupCardActivity extends ChatActivityBase implements onLoadGroupListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Chooses the source for the next doInBackground run; loadData resets it to disk and
     * onPostExecute moves it to service.
     */
    public static final int LOAD_TYPE_DISK = 0;
    public static final int LOAD_TYPE_SERVICE = 1;

    /**
     * 添加成员菜单关健字
     */
    public static final int MENU_KEY_MENBER_ADD = 0;
    /**
     * 移除成员菜单关健字
     */
    public static final int MENU_KEY_MENBER_DELETE = 1;

    /**
     * 邀请好友Result code
     */
    public static final int RESULT_CODE_INVITE_ACCOUNT = 20000;

    /**
     * 加载群用户方式
     */
    private int loadType = LOAD_TYPE_DISK;

    private ImGroup imGroup;
    private ImGroupManager groupManager;

    private TextView tv_name;
    private TextView tv_declared;
    private GridView gv_members;

    private View btn_qrcode;
    private View btn_exit;
    private View btn_delete;

    private GroupMemberAdapter adapter;
    private List<MenuItem> memberMenus;

   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_card);
        
        init();

        groupManager=ImGroupManager.getInstance();
        tv_name = (TextView) findViewById(R.id.group_info_name);
        tv_declared = (TextView) findViewById(R.id.group_info_declared);
        gv_members = (GridView) findViewById(R.id.group_members);
        btn_delete = findViewById(R.id.btn_group_delete);
        btn_exit = findViewById(R.id.btn_group_exit);
        btn_qrcode = findViewById(R.id.group_qrcode);
        btn_qrcode.setOnClickListener(this);

        // A group built from the voip alone lets setupView run before the manager delivers the
        // full group to onLoadGroup.
        String groupVoip = this.getIntent().getStringExtra("voip");
        imGroup = new ImGroup(groupVoip);

        groupManager.getGroup(groupVoip, this);
        gv_members.setOnItemClickListener(this);

        // Touching the grid away from any item leaves edit state; returning false lets the grid
        // still handle the touch.
        gv_members.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (adapter.isEditState() && gv_members.pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
                    adapter.setEditState(false);
                }
                return false;
            }
        });

        setupView();
        loadData();
    }

    @Override
    public void onLoadGroup(ImGroup group) {
        // Replaces the placeholder and redraws the header, the buttons and the menu entries for
        // the loaded group.
        imGroup = group;
        setupView();
    }

    /**
     * 设置View显示
     */
    private void setupView() {
        tv_name.setText(imGroup.getName());
        tv_declared.setText(imGroup.getDeclared());

        // The add entry is always present; the delete entry is added only when the user is an
        // admin.
        memberMenus = new ArrayList<MenuItem>();
        memberMenus.add(new MenuItem(MENU_KEY_MENBER_ADD, R.drawable.addpicture, "", ""));
        if (imGroup.isAdmin()) {
            memberMenus.add(new MenuItem(MENU_KEY_MENBER_DELETE, R.drawable.subpicture, "", ""));
        }

        // The adapter is created empty only once; member data replaces it later in onPostExecute.
        if (adapter == null) {
            adapter = new GroupMemberAdapter(this, new GroupMemberList());
            gv_members.setAdapter(adapter);
        }

        // An owner gets the delete button and no exit button; any other role gets exit instead.
        if ("Owner".equals(imGroup.getMemberRole())) {
            btn_exit.setVisibility(View.GONE);
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            btn_exit.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_members:
                if (adapter.isEditState())
                    adapter.setEditState(false);
                break;
            case R.id.group_qrcode:
                QRcodeManager.showQRCode(this, imGroup.getKeyId(), "group");
                break;
            case R.id.btn_group_exit:
                showConfirm(getString(R.string.tips_group_exit_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ActionTask(ActionTask.ACTION_EXIT).execute();
                    }
                });
                break;
            case R.id.btn_group_delete:
                showConfirm(getString(R.string.tips_group_delete_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ActionTask(ActionTask.ACTION_DELETE).execute();
                    }
                });
                break;
            case R.id.btn_group_invite:
                inviteMember();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Members are reloaded whenever the invite screen returns, whatever its result code.
        if (requestCode == RESULT_CODE_INVITE_ACCOUNT) {
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void inviteMember() {
        Intent intent = new Intent(this, GroupInviteActivity.class);
        intent.putExtra("group", imGroup);
        List<GroupMember> members = adapter.getList();
        // Collects the user id of each member now in the grid and sends them as the exclude array;
        // toArray allocates an array of the right size because the one passed in is empty.
        List<String> memberId = new ArrayList<String>();
        for (GroupMember item : members) {
            memberId.add(item.getUserId());
        }
        String[] ss = {};
        intent.putExtra("exclude", memberId.toArray(ss));
        startActivityForResult(intent, RESULT_CODE_INVITE_ACCOUNT);
    }

    /**
     * 在删除群成员在，打开群成员管理状态
     */
    private void deleteMember() {
        adapter.setEditState(true);
    }

    /**
     * 加载数据
     */
    private void loadData() {
    	// Resets to disk so each call starts the full chain, disk first and then server.
    	loadType=LOAD_TYPE_DISK;
        asyncWork();
    }

    /**
     * 异步工作线程
     */
    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        GroupMemberList members;
        if (loadType == LOAD_TYPE_DISK) {
            members = GroupMemberMamager.getInstance().getGroupMembers(imGroup.getKeyId());
        } else {
            members = GroupMemberMamager.getInstance().getGroupMemberService(imGroup.getKeyId());
        }

        // Only a non-empty list is saved and set as the tag. A null or empty list gives a failed
        // result with no tag, so the grid keeps its current adapter.
        if (members != null && members.size() > 0) {
            GroupMemberMamager.getInstance().updateMembers(members, imGroup.getKeyId());

            result.setSuccess(true);
            result.setTag(members);
        } else {
            result.setSuccess(false);
        }

        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        GroupMemberList list = (GroupMemberList) result.getTag();
        if (list != null) {
            adapter= new GroupMemberAdapter(this, list);
            gv_members.setAdapter(adapter);
        }
        // Chains exactly one more pass: after a disk load, loadType switches to service and the
        // work runs again; the server pass stops there because loadType is then service.
        if (loadType == LOAD_TYPE_DISK) {
            loadType = LOAD_TYPE_SERVICE;
            asyncWork();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Grid items are either menu entries or GroupMember objects, and the instanceof check
        // picks the branch.
        Object obj= adapter.getItem(position);
        if(obj instanceof MenuItem){
        	// In edit state a menu tap only leaves edit state. Otherwise the add key opens the
        	// invite screen and any other key enters delete mode.
        	if (adapter.isEditState()) {
                adapter.setEditState(false);
            } else {
            	MenuItem item = (MenuItem) obj;
                if (item.getKey() == MENU_KEY_MENBER_ADD) {
                    inviteMember();
                } else {
                    deleteMember();
                }
            }
        }else {
        	// Member taps act only in edit state: a deleteable member is kicked by user key id,
        	// and any other member gets an alert.
        	if (adapter.isEditState()) {
        		GroupMember gm=(GroupMember)obj;
                if (gm.deleteable()) {
                    new ActionTask(ActionTask.ACTION_MEMBER_KILLOF).execute(gm.getUser().getKeyId());
                }else {
                	showAlert(getString(R.string.tips_user_cannot_delete));
				}
            }
        }
    }

    /**
     * Runs one of three group actions off the UI thread, with the progress indicator shown while
     * it runs.
     */
    public class ActionTask extends AsyncTask<Object, Void, ResultEx> {

        public final static int ACTION_EXIT = 0;
        public final static int ACTION_DELETE = 1;
        public final static int ACTION_MEMBER_KILLOF = 2;

        private int action;

        ActionTask(int action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(Object... params) {
            ResultEx result = new ResultEx();
            if (action == ACTION_EXIT) {
                // On a successful exit or delete, the group list is refreshed and the group's chat
                // session is removed, both still on the background thread.
                result = groupManager.exitGroupService(imGroup.getKeyId());
                if (result != null && result.isSuccess()) {
                    groupManager.updateGroupList();
                    ImSessionManager.getInstance().deleteSession(imGroup.getVoip());
                }
            } else if (action == ACTION_DELETE) {
                result = groupManager.deleteGroupService(imGroup.getKeyId());
                if (result != null && result.isSuccess()) {
                    groupManager.updateGroupList();
                    ImSessionManager.getInstance().deleteSession(imGroup.getVoip());
                }
            } else {
                // For a kick, params[0] is the member's user key id, turned into a string.
                String uid = String.valueOf(params[0]);
                result = groupManager.kickoffGroupService(imGroup.getKeyId(), uid);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultEx result) {
            showProgress(false);
            if (action == ACTION_EXIT || action == ACTION_DELETE) {
                // A null result gets the generic error. A failure shows the server's message when
                // it is non-empty, and the generic error otherwise.
                if (result == null) {
                    showAlert(getString(R.string.send_error));
                } else if (result.isSuccess()) {
                    Intent intent = new Intent(GroupCardActivity.this, MainActivity.class);
                    // SINGLE_TOP reuses MainActivity when it is already on top, and finish removes
                    // this card from the stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    if (result.getMsg() != null && !result.getMsg().isEmpty()) {
                        showAlert(result.getMsg());
                    } else {
                        showAlert(getString(R.string.send_error));
                    }
                }
            } else {
                // After a kick, successful or not, the members reload from the server only,
                // skipping the disk pass.
                loadType = LOAD_TYPE_SERVICE;
                asyncWork();
            }

        }

        @Override
        protected void onCancelled() {
            // Hides the progress indicator when the task is cancelled as well.
            showProgress(false);
        }

    }


}
