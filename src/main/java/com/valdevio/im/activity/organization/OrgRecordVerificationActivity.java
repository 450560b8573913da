/*
 * Receives the record keyId and the contact from the send screen, and submits the entered code to
 * the server in checkCode. On success, onResult shows a toast and returns to the record list.
 */
package com.valdevio.im.activity.organization;

import android.content.Intent;

import com.valdevio.im.R;
import com.valdevio.im.activity.VerificationActivityBase;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.manager.OrgzationRecordManager;
import com.valdevio.im.dataFramework.model.OrgzationRecord;
import com.rj.framework.structs.ResultEx;

/**
 * Checks the code for the record given by keyId. On a pass it re-syncs the user's organizations
 * and marks the record with STATUS_PASS.
 */
public class OrgRecordVerificationActivity extends VerificationActivityBase {
    public static final String PARAME_KEY_KEYID = "keyId";
    private String keyId;

    @Override
    public void init() {
        super.init();
        keyId = getIntent().getStringExtra(PARAME_KEY_KEYID);
        tb_bopbar.setTitle(R.string.title_activity_organization_verification);
    }

    @Override
    public void onResult(ResultEx result) {
        showToast(R.string.org_record_status_pass);
        Intent intent = new Intent(this, OrgRecordListActivity.class);
        // CLEAR_TOP returns to an existing OrgRecordListActivity and closes the send and check
        // screens stacked above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public ResultEx checkCode(String strType) {
        // contact and text_code come from VerificationActivityBase. A null or failed result skips
        // both local updates and is returned unchanged.
        ResultEx result = OrgzationRecordManager.getInstance().getWebService().passOrgrelationToServer(keyId, contact, text_code.getText().toString());
        if (result != null && result.isSuccess()) {
            //重新同步我的组织
            ImOrganizationManager.getInstance().updateMyOrganization();
            OrgzationRecordManager.getInstance().updateStatus(keyId, OrgzationRecord.STATUS_PASS);
        }
        return result;
    }
}
