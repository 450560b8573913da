/*
 * Shows and edits the settings of the group chat whose id comes in the "voip" extra, and finishes
 * at once when that id is missing or empty. init lays out the views and calls loadData, which
 * reads the group and its members on an io thread from disk and then from the service, and redraws
 * the screen on the main thread for each value it emits. The user's role decides, in setupMenber,
 * which buttons and member menus show. Name and description edits, leaving, deleting and kicking a
 * member run in ActionTask and update the screen only after success. A receiver registered in
 * onCreate and unregistered in onDestroy reacts to removal, dismissal or member changes for this
 * group.
 */
package com.valdevio.im.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.TextInputActivity;
import com.valdevio.im.activity.group.GroupInviteActivity;
import com.valdevio.im.dataFramework.manager.GroupMemberMamager;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.model.GroupMember;
import com.valdevio.im.dataFramework.model.IChatObject;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.dataFramework.model.list.GroupMemberList;
import com.valdevio.im.dataFramework.model.queryResult.GroupResult;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.QRcodeManager;
import com.valdevio.im.widget.group.GroupMemberEditGridView;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GroupChatSettingActivity extends ChatSettingActivity implements View.OnClickListener,
        GroupMemberMamager.OnGetMemberSpeakStatusListener {

    /**
     * These four codes are passed as request codes to startActivityForResult and matched against
     * requestCode in onActivityResult, not against resultCode.
     */
    public static final int RESULT_CODE_INVITE_ACCOUNT = 20000;
    public static final int RESULT_CODE_DECLARED_INPUT = 20001; //编辑群公告和群描述
    public static final int RESULT_CODE_NOTALKING = 20002; // 禁言
    public static final int RESULT_CODE_NAME_INPUT = 20003; // 编辑群名称

    private ImGroup imGroup;
    private String chatVoip;
    /**
     * Holds the user's role in this group. loadData sets it on the io thread and
     * updateGroupMemberCount sets it on the main thread. setupMenber only compares it with
     * "Owner", so null (before the first read) and "" both give the non-owner layout.
     */
    private String role;
    private TextView tv_name, tv_declared;
    private GroupMemberEditGridView gv_members;
    private View btn_delete, btn_exit, btn_qrcode;
    private View v_notalking, v_topMessage;
    private List<MenuItem> memberMenus;
    private ImGroupManager groupManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_setting);

        chatVoip = getIntent().getStringExtra("voip");
        // The id must be present: init, loadData and every ActionTask depend on it, so the
        // activity closes before any view is wired.
        if (chatVoip == null || chatVoip.isEmpty()) {
            finish();
            return;
        }
        // ActionTask reads groupManager for exit, delete, kick and edit calls.
        groupManager = ImGroupManager.getInstance();
        init();

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.valdevio.im.INTENT_GROUP_KILLOF");
        intentfilter.addAction("com.valdevio.im.INTENT_GROUP_DISMISS");
        intentfilter.addAction("com.valdevio.im.INTENT_GROUP_MEMBER_CHANGE");
        BroadcastHelper.registerReceiver(this, msgReceiver, intentfilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(this, msgReceiver);
    }

    @Override
    public void init() {
        super.init(chatVoip);

        tv_name = (TextView) findViewById(R.id.group_info_name);
        tv_declared = (TextView) findViewById(R.id.group_info_declared);
        gv_members = (GroupMemberEditGridView) findViewById(R.id.group_members);
        btn_delete = findViewById(R.id.btn_group_delete);
        btn_exit = findViewById(R.id.btn_group_exit);

        v_notalking = findViewById(R.id.group_notalking_layout);
        v_notalking.setOnClickListener(this);

        v_topMessage = findViewById(R.id.group_topmessage_layout);
        v_topMessage.setOnClickListener(this);

        btn_qrcode = findViewById(R.id.group_qrcode);
        btn_qrcode.setOnClickListener(this);

        // A bare group holding only the id stands in until loadData emits a loaded one. loadData
        // reads imGroup.getKeyId() on the io thread, before any emitted group replaces it.
        imGroup = new ImGroup(chatVoip);

        gv_members.setShowNoTalking(true);
        gv_members.setOnActionListener(new GroupMemberEditGridView.OnActionListener() {
            @Override
            public void onAdd() {
                inviteMember();
            }

            @Override
            public boolean onDelete(final GroupMember item) {
                // deleteMember always returns false. The grid entry is removed later, in
                // ActionTask.onPostExecute via removeById, and only once the kick succeeds.
                return deleteMember(item);
            }
        });


        // At this point role is still unread, so the non-owner layout shows first. loadData calls
        // setupMenber again as data arrives.
        setupMenber();
        setupGroupShow();
        loadData();
    }

    @Override
    public String getChatVoip() {
        return chatVoip;
    }

    @Override
    public int getChatType() {
        return IChatObject.CHATTYPE_GROUP;
    }

    //设置等处菜单
    private void setupMenber() {
        // For the owner, the exit button is hidden, the delete button shows only when the group
        // has no organ id, and the no-talking entry shows. Every other role gets the exit button,
        // with delete and no-talking hidden. The grid's second menu flag follows the same split.
        if ("Owner".equals(role)) {
            btn_exit.setVisibility(View.GONE);
            if (TextUtils.isEmpty(imGroup.getOrganId())) {
                btn_delete.setVisibility(View.VISIBLE);
            } else {
                btn_delete.setVisibility(View.GONE);
            }
            v_notalking.setVisibility(View.VISIBLE);

            gv_members.setMenu(true, true);
        } else {
            btn_exit.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.GONE);
            v_notalking.setVisibility(View.GONE);

            gv_members.setMenu(true, false);
        }
    }

    // 显示群信息
    private void setupGroupShow() {
        tv_name.setText(imGroup.getName());
        tv_declared.setText(imGroup.getDescription());

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_info_name_layout: {
                // Only an admin can open the name editor. The new name comes back under
                // RESULT_CODE_NAME_INPUT and is not applied until the service accepts it.
                if (imGroup.isAdmin()) {
                    Intent i = new Intent(this, TextInputActivity.class);
                    i.putExtra("title", getString(R.string.title_group_name));
                    i.putExtra("hint", getString(R.string.tips_group_edit_name));
                    i.putExtra("content", imGroup.getName());
                    i.putExtra("checkdata", true);
                    i.putExtra("checkdatatips", getString(R.string.tips_group_edit_name));
                    startActivityForResult(i, RESULT_CODE_NAME_INPUT);
                }
            }
            break;
            case R.id.group_info_declared_layout: {
                // The description editor is also admin-only. It gets no input check, so an empty
                // description can be sent back.
                if (imGroup.isAdmin()) {
                    EditText editText = new EditText(this);
                    Intent i = new Intent(this, TextInputActivity.class);
                    i.putExtra("title", getString(R.string.title_group_declared));
                    i.putExtra("content", imGroup.getDescription());

                    startActivityForResult(i, RESULT_CODE_DECLARED_INPUT);
                }
            }
            break;
            case R.id.group_qrcode: {
                QRcodeManager.showQRCode(this, imGroup.getKeyId(), "group");
            }
            break;
            case R.id.group_topmessage_layout: {
                Intent intent = new Intent(this, TobMessageHistoryActivity.class);
                intent.putExtra("voip", imGroup.getKeyId());
                startActivity(intent);
            }
            break;

            case R.id.group_notalking_layout: {
                Intent i = new Intent(this, NoTalkingSettingActivity.class);
                i.putExtra("groupid", imGroup.getKeyId());
                startActivityForResult(i, RESULT_CODE_NOTALKING);
            }
            break;

            case R.id.btn_group_exit: {
                // Leaving needs a confirmation. On success, ActionTask opens the main screen and
                // finishes this one.
                showConfirm(getString(R.string.tips_group_exit_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        (new ActionTask(ActionTask.ACTION_EXIT)).execute();
                    }
                });
            }
            break;
            case R.id.btn_group_delete: {
                showConfirm(getString(R.string.tips_group_delete_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        (new ActionTask(ActionTask.ACTION_DELETE)).execute();
                    }
                });
            }
            break;
            case R.id.btn_group_invite:
                inviteMember();
                break;
        }
        // The parent's onClick runs for every click, including ids already handled here.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_CODE_INVITE_ACCOUNT) {
            // The list is reloaded whatever resultCode the invite screen returns.
            loadData();
        } else if (requestCode == RESULT_CODE_DECLARED_INPUT) { // 编辑群公告或者群描述
            if (resultCode == RESULT_OK) {
                String content = data.getStringExtra("content");
                // A copy of the current group carries the new description to the service. imGroup
                // itself changes only in ActionTask.onPostExecute after the edit succeeds, so a
                // failed edit leaves the screen untouched.
                ImGroup t = new ImGroup();
                t.load(imGroup);
                t.setDescription(content);
                new ActionTask(ActionTask.ACTION_EDIT).execute(t);
            }
        } else if (requestCode == RESULT_CODE_NOTALKING) {
            if (resultCode == RESULT_OK) {
                loadData();
            }
        } else if (requestCode == RESULT_CODE_NAME_INPUT) {
            if (resultCode == RESULT_OK) {
                String content = data.getStringExtra("content");
                // An empty name is dropped here without a request, whereas an empty description is
                // still sent.
                if (!TextUtils.isEmpty(content)) {
                    ImGroup t = new ImGroup();
                    t.load(imGroup);
                    t.setName(content);
                    new ActionTask(ActionTask.ACTION_EDIT).execute(t);
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void inviteMember() {
        Intent i = new Intent(GroupChatSettingActivity.this, GroupInviteActivity.class);
        i.putExtra("group", imGroup);

        // Current grid members are passed as "exclude", so the invite screen can skip them. For
        // example, three members give an array of three user ids. toArray with the zero-length
        // array allocates one of the right size.
        List<GroupMember> list = gv_members.getList();
        List<String> s = new ArrayList<>();
        for (GroupMember item : list) {
            s.add(item.getUserId());
        }
        String[] exclude = new String[]{};
        exclude = s.toArray(exclude);
        i.putExtra("exclude", exclude);
        startActivityForResult(i, RESULT_CODE_INVITE_ACCOUNT);
    }

    public static final int LOAD_TYPE_DISK = 0;
    public static final int LOAD_TYPE_SERVICE = 1;
    /**
     * Drives the two-pass member load in doInBackground(int, ...). The first pass reads from disk,
     * then onPostExecute switches to service and calls asyncWork once more. On the second pass the
     * type is already service, so the chain stops there.
     */
    private int loadType = LOAD_TYPE_DISK;

    private void loadData() {

        // Emission order matters. When a disk copy exists, the role is read, then the group and
        // the local member list (if any) are emitted. Otherwise a service copy is fetched and
        // emitted without reading the role. In both cases the service member list follows.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // 读取本地
                ImGroup g = ImGroupManager.getInstance().getGroupFromDisk(chatVoip);
                if (g != null) {
                    role = ImGroupManager.getInstance().getGroupRole(chatVoip);
                    subscriber.onNext(g);
                    GroupMemberList groupMemberLocalList = GroupMemberMamager.getInstance().getGroupMembers(imGroup.getKeyId());
                    if (groupMemberLocalList != null) {
                        subscriber.onNext(groupMemberLocalList);
                    }
                }

                // 读取服务器
                if (g == null) {
                    g = ImGroupManager.getInstance().getGroupFromService(chatVoip);
                    if (g != null) {
                        subscriber.onNext(g);
                    }
                }

                // 读取服务器群成员
                GroupMemberList groupMemberServiceList = GroupMemberMamager.getInstance().getGroupMemberService(imGroup.getKeyId());
                // An empty or missing service list is ignored, so the disk members already shown
                // stay on screen.
                if (groupMemberServiceList != null && groupMemberServiceList.size() > 0) {
                    // 保存在手机里
                    GroupMemberMamager.getInstance().updateMembers(groupMemberServiceList, imGroup.getKeyId());

                    role = ImGroupManager.getInstance().getGroupRole(chatVoip);
                    subscriber.onNext(groupMemberServiceList);
                    // 单独获取每个成员更详细的信息
                    GroupMemberMamager.getInstance().synsGroupMemberMore(imGroup.getKeyId(), groupMemberServiceList,
                            GroupChatSettingActivity.this);
                }

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof ImGroup) {
                    // Menus are rebuilt from role as read so far on the io thread. A service group
                    // comes before role is read, so the members value rebuilds them again.
                    imGroup = (ImGroup) o;
                    // The menus are rebuilt from the role as read so far on the io thread. A group
                    // that came from the service arrives before the role is read, so the member
                    // list that follows rebuilds them again.
                    setupGroupShow();
                    setupMenber();
                } else if (o instanceof GroupMemberList) {
                    GroupMemberList list = (GroupMemberList) o;
                    // Members are sorted by role before each display.
                    list.sortByRole();
                    gv_members.setList(list);
                    setupMenber();
                }
            }
        });
    }


    /**
     * 更新群成员
     */
    private void updateGroupMemberCount() {
        // Runs on a member-change broadcast. It reloads the members and works out the role from
        // the list itself, not from getGroupRole.
        GroupMemberMamager.getInstance().getAndUpdateGroupMenberObservable(getChatVoip(), false)
                .subscribe(new Action1<GroupMemberList>() {
                    @Override
                    public void call(GroupMemberList g) {
                        if (g != null) {
                            g.sortByRole();
                            gv_members.setList(g);

                            // The role is reset first, so if the current account is not in the
                            // list, the non-owner layout is shown. The scan stops at the first
                            // member whose user id matches the current account.
                            role = "";
                            String currentAccount = getImApplication().getCurrentAccountId();
                            for (GroupMember item : g) {
                                if (currentAccount.equals(item.getUserId())) {
                                    role = item.getRole();
                                    break;
                                }
                            }
                            setupMenber();
                        }
                    }
                });

    }


    private final BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        // Each action acts only when the "griupId" extra names this chat. Broadcasts for other
        // groups, or without that extra, are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 您已被移除出群聊
            if ("com.valdevio.im.INTENT_GROUP_KILLOF".equals(intent.getAction())) {
                String groupId = intent.getStringExtra("griupId");
                if (!TextUtils.isEmpty(groupId) && groupId.equals(getChatVoip())) {
                    // Removal and dismissal both use a must-answer alert. Its button opens the
                    // main screen and closes this one, because the group can no longer be managed.
                    showMustAlert(getString(R.string.group_message_keckoff_my), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LinkUtils.openMain(GroupChatSettingActivity.this);
                            finish();
                        }
                    });
                }
            } else if ("com.valdevio.im.INTENT_GROUP_DISMISS".equals(intent.getAction())) {
                String groupId = intent.getStringExtra("griupId");
                if (!TextUtils.isEmpty(groupId) && groupId.equals(getChatVoip())) {
                    showMustAlert(getString(R.string.group_message_dismiss), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LinkUtils.openMain(GroupChatSettingActivity.this);
                            finish();
                        }
                    });
                }
            } else if ("com.valdevio.im.INTENT_GROUP_MEMBER_CHANGE".equals(intent.getAction())) {
                String groupId = intent.getStringExtra("griupId");
                if (!TextUtils.isEmpty(groupId) && groupId.equals(getChatVoip())) {
                    updateGroupMemberCount();
                }
            }
        }
    };

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // Success means a non-empty member list, which is then put in the tag. An empty or null
        // list is a failure, whichever source was read.
        ResultEx result = new ResultEx();
        GroupMemberList list;
        if (loadType == LOAD_TYPE_DISK) {
            list = GroupMemberMamager.getInstance().getGroupMembers(imGroup.getKeyId());
        } else {
            list = GroupMemberMamager.getInstance().getGroupMemberService(imGroup.getKeyId());
            if (list != null && list.size() > 0) {
                // 保存在手机里
                GroupMemberMamager.getInstance().updateMembers(list, imGroup.getKeyId());

                // 单独获取每个成员更详细的信息
                GroupMemberMamager.getInstance().synsGroupMemberMore(imGroup.getKeyId(), list, this);
            }
        }
        if (list != null && list.size() > 0) {
            result.setSuccess(true);
            result.setTag(list);
        } else {
            result.setSuccess(false);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        GroupMemberList list = (GroupMemberList) result.getTag();
        // The null check covers a result that carries no member list.
        if (list != null) {
            list.sortByRole();
            gv_members.setList(list);
        }
        // Switching to service before asyncWork ensures the disk pass triggers only one more pass.
        if (loadType == LOAD_TYPE_DISK) {
            loadType = LOAD_TYPE_SERVICE;
            asyncWork();
        }
    }

    private boolean deleteMember(final GroupMember gm) {
        // Deletable members get a confirmation naming them, and the kick uses their user's key id.
        // Any other member only gets an alert.
        if (gm.deleteable()) {
            final String userId = gm.getUser().getKeyId();
            showConfirm(getString(R.string.tips_group_kickoff_confirm, gm.getShowName()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new ActionTask(ActionTask.ACTION_MEMBER_KILLOF).execute(userId);
                }
            });
        } else {
            showAlert(getString(R.string.tips_user_cannot_delete));
        }
        return false;
    }

    /**
     * The action is fixed when the task is built, and params are read by action. A kick passes the
     * user id, an edit passes the edited ImGroup, and the other actions pass nothing. A progress
     * indicator is shown before work starts and hidden on completion or cancel.
     */
    public class ActionTask extends AsyncTask<Object, Void, ResultEx> {
        public static final int ACTION_EXIT = 0;
        public static final int ACTION_DELETE = 1;
        public static final int ACTION_MEMBER_KILLOF = 2;
        public static final int ACTION_EDIT = 3;
        public static final int ACTION_HISTORY_DELETE = 4; //清空聊天记录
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
                // After a successful exit, the group list is refreshed and the chat session for
                // this group's voip is deleted.
                result = groupManager.exitGroupService(imGroup.getKeyId());
                if (result != null && result.isSuccess()) {
                    groupManager.updateGroupList();
                    ImSessionManager.getInstance().deleteSession(imGroup.getVoip()); // 删除聊天记录
                }
            } else if (action == ACTION_DELETE) {
                result = groupManager.deleteGroupService(imGroup.getKeyId());
                if (result != null && result.isSuccess()) {
                    groupManager.clearGrouData(imGroup.getVoip());
                }
            } else if (action == ACTION_MEMBER_KILLOF) {
                String userId = String.valueOf(params[0]);
                // The GroupResult is kept separately from result so the updated group it may carry
                // can be saved. The local member row is removed only on success.
                GroupResult groupResult = groupManager.kickoffGroupService(imGroup.getKeyId(), userId);
                result = groupResult;
                if (result != null && result.isSuccess()) {
                    GroupMemberMamager.getInstance().delete(imGroup.getKeyId(), userId);
                    if (groupResult.getItem() != null) {
                        ImGroupManager.getInstance().saveEntity(groupResult.getItem());
                    }
                }
                if (result != null) {
                    // The user id is tagged even on failure. onPostExecute reads it only when
                    // checkResult passes.
                    result.setTag(userId);
                }
            } else if (action == ACTION_HISTORY_DELETE) { // 删除聊天记录
                // Clearing history always reports success. It uses the group key id as the session
                // id.
                ImChatMessageManager.getInstance().deleteBySessionId(imGroup.getKeyId());
                result.setSuccess(true);
            } else if (action == ACTION_EDIT) {
                ImGroup g = (ImGroup) params[0];
                // The edited copy is tagged only on success. onPostExecute then copies it into
                // imGroup, so the shown name and description change only after the service accepts
                // them.
                result = groupManager.editGroupService(g);
                if (result != null && result.isSuccess()) {
                    result.setTag(g);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultEx result) {
            showProgress(false);
            if (action == ACTION_EXIT || action == ACTION_DELETE) {
                if (checkResult(result)) {
                    LinkUtils.openMain(GroupChatSettingActivity.this);
                    finish();
                }
            } else if (action == ACTION_HISTORY_DELETE) {
                if (checkResult(result)) {
                    setResult(RESULT_OK);
                    showToast(getString(R.string.tips_chat_setting_delete_history_succeed));
                }
            } else if (action == ACTION_EDIT) {
                if (checkResult(result)) {
                    ImGroup g = (ImGroup) result.getTag();
                    // load copies the edited fields into the existing imGroup. Other code that
                    // holds the same object sees the change.
                    imGroup.load(g);
                    setupGroupShow();
                }
            } else if (action == ACTION_MEMBER_KILLOF) {
                if (checkResult(result)) {
                    String userId = (String) result.getTag();
                    gv_members.removeById(userId);
                }
            }
        }

        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }

    @Override
    public void onComplete(GroupMemberList result) {
        gv_members.setList(result);

    }
}
