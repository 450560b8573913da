/*
 * Screen for acting on one group request: the user either applies to join a group or, for a
 * received record, accepts or ignores it. onCreate reads the launch extras and picks an action
 * type from them. It shows a placeholder group built from the group id and asks ImGroupManager for
 * the real one, which onLoadGroup then puts into the name and description views. Each button click
 * goes through onClick to a method that subscribes to an ImGroupManager observable. On success
 * most paths return the updated GroupRecord to the caller under PARAME_KEY_RECORD with RESULT_OK,
 * and close after a confirmation alert.
 */
package com.valdevio.im.activity.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.model.GroupRecord;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.onLoadAccountListener;
import com.valdevio.im.util.onLoadGroupListener;
import com.rj.framework.structs.ResultEx;

import rx.Observable;
import rx.functions.Action1;

public class GroupHandleActivity extends ChatActivityBase implements onLoadGroupListener ,View.OnClickListener {


    /**
     * Intent extra keys: launch type, group id, and the GroupRecord being handled.
     */
    public static final String PARAME_KEY_TYPE = "type";
    public static final String PARAME_KEY_VOIP = "voip";
    public static final  String PARAME_KEY_RECORD="record";
    /**
     * Action types chosen in onCreate; any value other than ACTION_APPLY_TO gets the pass/ignore
     * layout instead of the apply form.
     */
    public static final int ACTION_APPLY_TO=0;
    public static final int ACTION_APPLY_FROM=1;
    public static final int ACTION_INVITE_ADMIN=2;
    public static final int ACTION_INVITE=3;

    /**
     * Launch types read from PARAME_KEY_TYPE: TYPE_TO opens the apply form with no record, and any
     * other value handles the GroupRecord passed under PARAME_KEY_RECORD.
     */
    public static final int TYPE_TO=0;
    public static final int TYPE_RECORD=1;

    public static final int RESULT_CODE_SELECT_ACCOUNT=20000;

    private TextView tv_name;
    private TextView tv_declared;
    private View btn_apply;
    private View btn_pass;
    private View btn_reject;
    private View btn_ignore;
    private EditText et_message;
    private TextView tv_message;
    private int type;
    /**
     * Set only when the launch type is not TYPE_TO; pass, reject and ignore read its message key
     * id, so they depend on it being present.
     */
    private GroupRecord record;

    /**
     * Starts as a placeholder holding only the group id and is replaced by the loaded group in
     * onLoadGroup; its isAdmin result picks between admin and member service calls.
     */
    private ImGroup imGroup;

    private int actionType;

    private ImGroupManager groupManager;


    private ImSessionManager sessionManager;

    /**
     * Sender of the record, handed to the pass and reject calls.
     */
    private ImAccount tarAccount;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_handle);
        init();
        sessionManager=ImSessionManager.getInstance();
        groupManager=ImGroupManager.getInstance();
        // A missing type defaults to TYPE_TO, so a launch carrying only a group id opens the apply
        // form.
        type=getIntent().getIntExtra(PARAME_KEY_TYPE,TYPE_TO);
        // Group id, used both to build the placeholder group and to request the full one.
        String voip=getIntent().getStringExtra(PARAME_KEY_VOIP);
        if(type==TYPE_TO){
            actionType=ACTION_APPLY_TO;
        }else{
            // Callers using any type other than TYPE_TO must supply this extra, because
            // record.getType is read right after.
            record=(GroupRecord) getIntent().getSerializableExtra(PARAME_KEY_RECORD);
            // map the record type to the action shown on this screen
            switch (record.getType()){

                // TYPE_GROUP_APPLY and any unlisted type fall back to ACTION_APPLY_TO, which shows
                // the apply button. Both invite types map to ACTION_INVITE_ADMIN.
                case GroupRecord.TYPE_GROUP_APPLY:
                    actionType=ACTION_APPLY_TO;
                    break;
                case GroupRecord.TYPE_GROUP_FROM_APPLY:
                    actionType=ACTION_APPLY_FROM;
                    break;
                case GroupRecord.TYPE_GROUP_FROM_INVITE:
                    actionType=ACTION_INVITE_ADMIN;
                    break;
                case GroupRecord.TYPE_GROUP_FROM_INVITE_ADMIN:
                    actionType=ACTION_INVITE_ADMIN;
                    break;
                default:
                    actionType=ACTION_APPLY_TO;
                    break;
            }
            // Takes whatever the cache returns now; the listener overwrites tarAccount when the
            // account finishes loading.
            this.tarAccount=ImAccountManager.getInstance().getAccountFromCache(record.getSenderId(), new onLoadAccountListener() {
                @Override
                public void onLoad(ImAccount account) {
                    tarAccount=account;
                }
            });
        }
        // On a fresh create imGroup is still null, so a placeholder is built from the id and
        // setupView can run before the load finishes; getGroup reports back through onLoadGroup.
        if(imGroup==null){
            imGroup=new ImGroup(voip);
            groupManager.getGroup(voip,this);
        }


        tv_name=(TextView)findViewById(R.id.group_info_name);
        tv_declared=(TextView)findViewById(R.id.group_info_declared);

        this.btn_apply=findViewById(R.id.btn_group_apply);
        btn_apply.setOnClickListener(this);
        btn_pass=findViewById(R.id.btn_group_pass);
        btn_pass.setOnClickListener(this);
        btn_reject=findViewById(R.id.btn_group_reject);
        btn_reject.setOnClickListener(this);
        btn_ignore=findViewById(R.id.btn_group_ignore);
        btn_ignore.setOnClickListener(this);
        tv_message=(TextView)findViewById(R.id.group_message_show);
        et_message=(EditText)findViewById(R.id.group_message_input);

        // Apply form: only the apply button and the message input are visible.
        if(actionType==ACTION_APPLY_TO){
            btn_apply.setVisibility(View.VISIBLE);
            btn_pass.setVisibility(View.GONE);

            btn_reject.setVisibility(View.GONE);
            btn_ignore.setVisibility(View.GONE);
            tv_message.setVisibility(View.GONE);
            et_message.setVisibility(View.VISIBLE);
        }else{
            btn_apply.setVisibility(View.GONE);
            btn_pass.setVisibility(View.VISIBLE);

            btn_reject.setVisibility(View.GONE);
            btn_ignore.setVisibility(View.VISIBLE);
            tv_message.setVisibility(View.VISIBLE);
            et_message.setVisibility(View.VISIBLE);
            tv_message.setText(record.getMessage());

        }

        // Fills the header from the placeholder; onLoadGroup repeats this once the real group
        // arrives.
        setupView();
    }

    /**
     * Copies the current group's name and description into the header views.
     */
    private void setupView(){
        tv_name.setText(imGroup.getName());
        tv_declared.setText(imGroup.getDeclared());
    }

    /**
     * Callback from groupManager.getGroup. The view refresh is posted through runOnUiThread, so
     * the views are touched on the main thread whatever thread delivers the group.
     */
    @Override
    public void onLoadGroup(ImGroup group) {
        imGroup=group;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupView();
            }
        });


    }

    /**
     * Routes each button to its action by view id; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_group_apply:
                appay();
                break;
            case R.id.btn_group_pass:
                pass();
                break;
            case R.id.btn_group_reject:
                reject();
                break;
            case R.id.btn_group_ignore:
                ignore();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void inviteMember(){

    }


    /**
     * Sends a join request with the typed message for the current group's key id. Progress is
     * cleared before checkResult, so it also hides on failure. On success the new GroupRecord from
     * the result tag becomes the activity result before the alert, so the caller receives it when
     * finish runs.
     */
    private void appay(){
        String message=et_message.getText().toString();
        showProgress(true);
        ImGroupManager.getInstance().applyGroupObservable(imGroup.getKeyId(),message).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx resultEx) {
                showProgress(false);
                if(checkResult(resultEx)){
                    final GroupRecord item=(GroupRecord)resultEx.getTag();
                    Intent returnIntent=new Intent();
                    returnIntent.putExtra(PARAME_KEY_RECORD,item);
                    GroupHandleActivity.this.setResult(RESULT_OK,returnIntent);
                    showMustAlert(getString(R.string.send_succeed), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                        }
                    });
                }
            }
        });
    }

    /**
     * Accepts the request. Admin rights are checked first, so an admin always takes the admin path
     * even for invite records. Otherwise ACTION_INVITE_ADMIN uses the admin-invite call and every
     * other action the plain invite call. All three send the record's message key id and the
     * sender account.
     */
    private void pass(){
        showProgress(true);
        if(imGroup.isAdmin()){
            groupManager.adminPastObservable(record.getMessageKeyId(),tarAccount).subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx resultEx) {
                    showProgress(false);
                    if(checkResult(resultEx)){
                        final GroupRecord item=(GroupRecord)resultEx.getTag();
                        Intent returnIntent=new Intent();
                        returnIntent.putExtra(PARAME_KEY_RECORD,item);
                        GroupHandleActivity.this.setResult(RESULT_OK,returnIntent);
                        showMustAlert(getString(R.string.send_succeed), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();

                            }
                        });
                    }
                }
            });
        }else if(actionType==ACTION_INVITE_ADMIN){
            groupManager.pastAdminInviteObservable(record.getMessageKeyId(),tarAccount).subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx resultEx) {
                    showProgress(false);
                    if(checkResult(resultEx)){
                        // If the group now counts as one of the user's groups, its chat opens at
                        // once and this screen closes without an alert; this branch sets no result
                        // record.
                        if(ImGroupManager.getInstance().checkMyGroup(record.getGroupId())){
                            LinkUtils.openGroupChat(GroupHandleActivity.this,record.getGroupId());
                            finish();
                        }else{
                            showMustAlert(getString(R.string.send_succeed), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();

                                }
                            });
                        }

                    }
                }
            });
        }else{
            groupManager.pastInviteObservable(record.getMessageKeyId(),tarAccount).subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx resultEx) {
                    showProgress(false);
                    if(checkResult(resultEx)){
                        final GroupRecord item=(GroupRecord)resultEx.getTag();
                        Intent returnIntent=new Intent();
                        returnIntent.putExtra(PARAME_KEY_RECORD,item);
                        GroupHandleActivity.this.setResult(RESULT_OK,returnIntent);
                        showMustAlert(getString(R.string.send_succeed), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Declines with the trimmed reply text, choosing the admin or member call from
     * imGroup.isAdmin. Success shows only an alert and sets no result, so no record comes back
     * through the result intent.
     */
    private void reject(){
        String message=et_message.getText().toString().trim();
        Observable<ResultEx> observable=null;
        if(imGroup.isAdmin()){
            observable=groupManager.adminRejectObservable(record.getMessageKeyId(),message,this.tarAccount);
        }else{
            observable=groupManager.rejectObservable(record.getMessageKeyId(),message,this.tarAccount);
        }
        if(observable!=null){
            showProgress(true);
            observable.subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx resultEx) {
                    showProgress(false);
                    if(checkResult(resultEx)){
                        showMustAlert(getString(R.string.send_succeed), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();

                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Marks the record ignored. Unlike the other actions, the result is not passed through
     * checkResult: the tag is returned as the record and the screen closes at once without an
     * alert.
     */
    private void ignore(){
        showProgress(true);
        groupManager.ignoreObservable(record.getMessageKeyId()).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx resultEx) {
                showProgress(false);
                final GroupRecord item=(GroupRecord)resultEx.getTag();
                Intent returnIntent=new Intent();
                returnIntent.putExtra(PARAME_KEY_RECORD,item);
                GroupHandleActivity.this.setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
    }
}
