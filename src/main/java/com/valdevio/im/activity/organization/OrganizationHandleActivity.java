/*
 * Lets the current account agree to or reject an organization invitation record passed in the
 * intent. Agreeing depends on the record: a main record is agreed on the server directly; any
 * other record first asks the server to check its status and, on success, opens a
 * verification-code screen. Rejecting calls the server and then marks the local record. A failed
 * result that carries a tag is treated as an invalid record: an alert is shown, and its button
 * closes the screen. Other failures go to checkResult.
 */
package com.valdevio.im.activity.organization;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.manager.OrgzationRecordManager;
import com.valdevio.im.dataFramework.model.OrgzationRecord;
import com.valdevio.im.widget.lineWidget.OrgLineView;
import com.valdevio.im.widget.topBar.TopBarView;
import com.rj.framework.structs.ResultEx;

public class OrganizationHandleActivity extends ImActivityWidthTopBase implements View.OnClickListener {
    public static final String PARAME_KEY_ITEM = "item";

    private ImAccountManager accountManager;

    private static final int CHECK_ERROR = 1000;

    private View btn_pass;
    private View btn_reject;

    private OrgLineView olv_org;
    private OrgzationRecord record;

    private TextView txt_fromText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizatio_handle2);
        accountManager = ImAccountManager.getInstance();

        // The record must be present, because initDate and every action dereference it.
        record = (OrgzationRecord) getIntent().getSerializableExtra(PARAME_KEY_ITEM);

        initDate();
    }

    @Override
    protected void setupTopar(TopBarView topBar) {
        super.setupTopar(topBar);
        topBar.setTitle(R.string.title_activity_account_more);
    }

    /**
     * 初始化数据
     *
     */
    public void initDate() {
        olv_org = (OrgLineView)findViewById(R.id.olv_org);
        btn_pass = findViewById(R.id.btn_agree);
        btn_reject = findViewById(R.id.btn_reject);

        txt_fromText = (TextView)findViewById(R.id.org_invitation_msg);

        btn_pass.setOnClickListener(this);
        btn_reject.setOnClickListener(this);

        // 设置邀请信息
        txt_fromText.setText(record.getMessage());

        // The invitation's sender id is what the organization line view loads, so the sender is
        // the inviting organization.
        olv_org.loadOrg(record.getSenderId());
    }

    /**
     * 验证码验证
     */
    private void verificationCheck() {
        // Hands the record's key id and contact to the verification screen. The code type follows
        // checkIsMobile: a mobile contact gets CODETYPE_MOBILE, and anything else gets
        // CODETYPE_EMAIL.
        Intent intent = new Intent(this, OrgRecordVerificationSendActivity.class);
        intent.putExtra("keyId", record.getKeyId());
        intent.putExtra("contact", record.getContact());
        intent.putExtra("type", record.checkIsMobile() ? CommonServiceManager.CODETYPE_MOBILE : CommonServiceManager.CODETYPE_EMAIL);

        startActivity(intent);
    }

    /**
     * 拒绝按钮
     *
     */
    private void reject() {
        asyncWork(ACTION_REJECT);
    }

    /**
     * 直接审核按钮
     */
    private void pass() {
        // Main records skip the code step; all others go through ACTION_PASS_CODE, and
        // verificationCheck follows only if it succeeds.
        if(record.checkIsMain()){
            asyncWork(ACTION_PASS);
        }
        else {
            asyncWork(ACTION_PASS_CODE);
        }
    }

    public static final int ACTION_PASS = 1;
    public static final int ACTION_REJECT = 2;
    public static final int ACTION_PASS_CODE = 3;

    @Override
    protected ResultEx doInBackground(int action, Object... param) {
        ResultEx result = null;

        if (action == ACTION_PASS) {
            result = OrgzationRecordManager.getInstance().getWebService().agreeOrgInviation(this.record.getSenderId(), this.getImApplication().getCurrentAccountId());
            if (result != null && result.isSuccess()) {
                // The local record changes only after the server succeeds, and agreeing also
                // refreshes the account's organization list.
                OrgzationRecordManager.getInstance().updateStatus(this.record.getKeyId(),OrgzationRecord.STATUS_PASS );
                ImOrganizationManager.getInstance().updateMyOrganization();
            }
        } else if (action == ACTION_PASS_CODE) {
            // Only asks the server about the record; nothing local changes until the verification
            // screen completes.
            result = OrgzationRecordManager.getInstance().getWebService().checkReocrdStatusToServer(this.record.getKeyId());
        } else if (action == ACTION_REJECT) {
            result = OrgzationRecordManager.getInstance().getWebService().rejectOrgInviation(this.record.getSenderId(), this.getImApplication().getCurrentAccountId());
            if (result != null && result.isSuccess()) {
                // As with agreeing, the local status becomes rejected only after the server
                // reports success.
                OrgzationRecordManager.getInstance().updateStatus(this.record.getKeyId(),OrgzationRecord.STATUS_REJECT );
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        if (result != null) {
            if (result.isSuccess()) {
                if (action == ACTION_PASS) {
                    showToast(R.string.tips_org_apply_agree);
                    finish();
                } else if (action == ACTION_PASS_CODE) {
                    verificationCheck();
                } else {
                    showToast(R.string.org_record_status_reject);
                    finish();
                }
            } else {
                Object item = result.getTag();
                if (item != null) {
                    showAlert(getString(R.string.tips_org_record_invalid), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    checkResult(result);
                }
            }
        } else {
            // A null result still goes to checkResult, which reports the failure.
            checkResult(result);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so only the agree and reject buttons registered in initDate
        // trigger work.
        switch (v.getId()) {
            case R.id.btn_agree:
                pass();
                break;

            case R.id.btn_reject:
                reject();
                break;
        }
    }
}
