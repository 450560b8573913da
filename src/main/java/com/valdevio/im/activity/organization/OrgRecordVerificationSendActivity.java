/*
 * First step of record verification: sends a check-only code to the entered account, then opens
 * OrgRecordVerificationActivity with that contact, the type, and the keyId taken from this
 * screen's own intent.
 */
package com.valdevio.im.activity.organization;

import android.content.Intent;

import com.valdevio.im.activity.VerificationSendActivityBase;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;

public class OrgRecordVerificationSendActivity extends VerificationSendActivityBase {

    public static final String PARAME_KEY_KEYID = "keyId";
    private String keyId;


    @Override
    public void init() {
        super.init();
        sendType = CommonServiceManager.SENDCODETYPE_CHECKONLY;
        keyId = getIntent().getStringExtra(PARAME_KEY_KEYID);
    }

    @Override
    public void gotoCheckAcvitity() {
        String sendTo = text_account.getText().toString();
        Intent intent = new Intent();
        intent.setClass(this, OrgRecordVerificationActivity.class);
        intent.putExtra("contact", sendTo);
        intent.putExtra("type", type);
        // Forwarded unchanged so the check screen can mark the same record as passed.
        intent.putExtra(PARAME_KEY_KEYID, keyId);
        startActivity(intent);
    }
}
