/*
 * Screen for inviting users to a group passed in the launch intent. On first create it opens
 * UserSelectActivity right away. The chosen accounts come back in onActivityResult, fill the
 * member grid, and are joined into a comma-separated id string. Tapping invite passes that string
 * to asyncWork: the background step calls the admin or member invite service, and the post step
 * shows a success alert before closing.
 */
package com.valdevio.im.activity.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.activity.common.UserSelectActivity;
import com.valdevio.im.adapter.MemberAdapter;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.util.LogUtil;
import com.valdevio.im.util.onLoadGroupListener;
import com.valdevio.im.widget.adapterView.LinearLayoutFroGridView;
import com.rj.framework.structs.ResultEx;

import java.util.List;

public class GroupInviteActivity extends ChatActivityBase implements onLoadGroupListener,View.OnClickListener {

    public static final int RESULT_CODE_SELECT_ACCOUNT=20000;
    public static final String PARAME_GROUP="group";

    private ImGroup imGroup;
    private LinearLayoutFroGridView gv_members;
    private MemberAdapter adapter;

    private EditText ed_message;

    /**
     * Passed unchanged to UserSelectActivity under the same extra name.
     */
    private String[] exclude;

    /**
     * Comma-separated key ids of the selected accounts, e.g. accounts a, b and c give "a,b,c". It
     * is saved across recreation, so the picker is not reopened.
     */
    private String keyids;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite);
        init();
        imGroup=(ImGroup)getIntent().getSerializableExtra(PARAME_GROUP);

        // Without a group there is nothing to invite to, so the screen closes at once.
        if(imGroup==null){
            finish();
        }else{
            exclude=getIntent().getStringArrayExtra("exclude");
            Intent intent=new Intent();
            intent.putExtra(PARAME_GROUP,imGroup);
            // The group is set as the result up front, so the caller gets it back with RESULT_OK
            // on every later close, including a cancelled picker.
            this.setResult(RESULT_OK,intent);
            ed_message=(EditText)findViewById(R.id.group_invite_message);
            gv_members=(LinearLayoutFroGridView)findViewById(R.id.group_members);

            gv_members.setFillWeight(true);
            adapter=new MemberAdapter(this,new ImAccountList());
            gv_members.setAdapter(adapter);
            setupView();
            // On recreation the earlier selection is restored instead of launching the picker
            // again.
            if(savedInstanceState!=null){
                keyids=savedInstanceState.getString("keyids");
            }else{
                Intent selectIntent=new Intent(this, UserSelectActivity.class);
                selectIntent.putExtra("exclude",exclude);
                startActivityForResult(selectIntent,RESULT_CODE_SELECT_ACCOUNT);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("keyids",keyids);
    }

    private void setupView() {
    }




    @Override
    public void onLoadGroup(ImGroup group) {
        imGroup=group;
        setupView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_group_invite:
                asyncWork(0,keyids);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==RESULT_CODE_SELECT_ACCOUNT){
            if(resultCode==RESULT_OK){
                // The returned accounts replace the grid's adapter, and each key id is appended
                // with a trailing comma.
                List<ImAccount> accounts=(List<ImAccount>)data.getSerializableExtra("accounts");
                StringBuilder sb=new StringBuilder();
                if(accounts!=null){
                    adapter=new MemberAdapter(this,accounts);
                    gv_members.setAdapter(adapter);
                    for(ImAccount item:accounts){
                        sb.append(item.getKeyId()).append(",");
                    }
                }
                // Drops the last trailing comma; with no accounts the builder stays empty.
                if(sb.length()>0){
                    sb.deleteCharAt(sb.length()-1);
                }
                keyids=sb.toString();
                // No list or an empty list leaves keyids empty and ends the flow, as a cancelled
                // picker does below.
                if(keyids.isEmpty()){
                    finish();
                }
            }else{
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }




    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // params[0] is the keyids string that onClick passed to asyncWork.
        String keyIds=String.valueOf(params[0]);
        LogUtil.d("GroupInviteActivity:"+keyIds);

        ResultEx result=new ResultEx();
        String message=ed_message.getText().toString();
        // Admins use the admin invite service; other members use the plain one. Both take the
        // group key id, the id string and the message.
        if (imGroup.isAdmin()) {
            result=ImGroupManager.getInstance().adminInviteService(imGroup.getKeyId(),keyIds,message);
        } else {
            result=ImGroupManager.getInstance().inviteService(imGroup.getKeyId(),keyIds,message);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // The screen closes only after the user dismisses the success alert; a failed result
        // leaves it open.
        if (checkResult(result)) {
            showMustAlert(getString(R.string.send_succeed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GroupInviteActivity.this.finish();

                }
            });

        }
    }
}
