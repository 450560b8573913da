/*
 * Lets the user enter a group name and declaration and create the group on a background task, then
 * opens the invite screen and finally the new group's chat. Picking a picture and cropping it
 * stores a temporary icon path along the way. Results come back through onActivityResult, keyed by
 * three request codes. The create work is started with the base class's asyncWork and handled in
 * the overridden doInBackground and onPostExecute.
 */
package com.valdevio.im.activity.group;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.queryResult.CreateGroupResult;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.ArrayList;

/**
 * 创建群Activity
 */
public class CreateGroupActivity extends ChatActivityBase implements View.OnClickListener {
    /**
     * Public request code for the invite screen; its result ends this activity whether or not a
     * group comes back.
     */
    public static final int RESULT_CODE_CREATE_INVITE = 10101;
    private static final int RESULT_CODE_PIC_SELECT = 1000;
    private static final int RESULT_CODE_PIC_CUT = 1001;

    private View btn_ok;
    private EditText text_name;
    private EditText text_declared;

    private Uri tempIconUri;
    private String iconFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);
        init();

        text_name = (EditText) findViewById(R.id.group_info_name);
        text_declared = (EditText) findViewById(R.id.group_info_declared);
        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_icon:
                // The picker's result comes back under RESULT_CODE_PIC_SELECT.
                LinkUtils.openSelectPicture(this, 1, RESULT_CODE_PIC_SELECT);
                break;
            case R.id.btn_ok:
                createGroup();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case RESULT_CODE_PIC_SELECT:
                if (resultCode == RESULT_OK) {
                    // Only the first path in the selectimage list is used; an empty list ends the
                    // flow here.
                    ArrayList<String> ss = data.getStringArrayListExtra("selectimage");
                    if (ss.size() > 0) {
                        String srcImage = ss.get(0);
                        Uri copyUri;
                        Uri srcAndroidUri = Uri.fromFile(new File(srcImage));
                        FileUtils fu = FileUtils.getInstance();

                        copyUri = fu.getTempPicUri();
                        // Any file already at the temp uri is removed before the crop writes its
                        // output there, and the uri is kept in tempIconUri.
                        fu.deleteFile(copyUri);
                        this.tempIconUri = copyUri;
                        ImageLoadUtils.openCutHead(this, srcAndroidUri, copyUri, RESULT_CODE_PIC_CUT);
                    }
                }
                break;
            case RESULT_CODE_PIC_CUT:
                if (resultCode == RESULT_OK) {
                    FileUtils fu = FileUtils.getInstance();
                    // The cropped image is read back as the temp file; iconFileName stays
                    // unchanged when none is returned.
                    File tempFile = fu.getTempFile(null, true);
                    if (tempFile != null) {
                        iconFileName = tempFile.getPath();
                    }
                }
                break;
			case RESULT_CODE_CREATE_INVITE:
				// data can be null when the invite screen returns nothing. The activity finishes
				// in every case, and it opens the group chat by voip first only when a group came
				// back.
				ImGroup group = data != null ? (ImGroup)data.getSerializableExtra("group") : null;
				if (group!=null) {
                    LinkUtils.openGroupChat(this,group.getVoip());
				}
				finish();
				break;
            default:
                break;
        }
    }

    /**
     * 创建群
     *
     */
    private void createGroup() {
        if (checkData()) {
            asyncWork();
        }
    }

    /**
     * 验证数据
     *
     * @return 验证通过
     */
    private boolean checkData() {
        Boolean res = true;
        // The name is checked after trimming, so a name of only spaces fails; the declaration may
        // be empty.
        if (text_name.getText().toString().trim().isEmpty()) {
            showToast(R.string.tips_group_name_empty);
            res = false;
        }

        return res;
    }


    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // The fields are read as typed, without the trim that checkData applies.
        String groupName = text_name.getText().toString();
        String declared = text_declared.getText().toString();
        CreateGroupResult res = ImGroupManager.getInstance().createGroup(groupName, declared, 0);
        if (res != null && res.isSuccess()) {
            // The group list is refreshed only after a successful create; a null result is passed
            // on unchanged.
            ImGroupManager.getInstance().updateGroupList();
        }
        return res;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if (result != null && result.isSuccess()) {
            CreateGroupResult cgResult = (CreateGroupResult) result;
            // A success without an item does nothing. With an item, the group goes to the invite
            // screen, whose return is handled under RESULT_CODE_CREATE_INVITE.
            if (cgResult.getItem() != null) {
            	ImGroup group =cgResult.getItem();
            	Intent intent= new Intent(this, GroupInviteActivity.class);
                intent.putExtra("group",group);
                startActivityForResult(intent,RESULT_CODE_CREATE_INVITE);
            }
           
        } else {
            showAlert("创建失败");
        }
    }
}
