/*
 * First step of changing the password: sends a verification code to the current account, then
 * opens ChangePasswordVerificationActivity, which reads the same account from the session.
 */
package com.valdevio.im.activity.personal;

import android.content.Intent;

import com.valdevio.im.activity.VerificationSendActivityBase;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;

/**
 * 修改密码中，第一页的验证发送页面
 */
public class ChangePasswordVerificationSend extends VerificationSendActivityBase {

    @Override
    public void init() {
        super.init();
        // Uses the normal send type, with the current account as the contact that receives the
        // code.
        sendType = CommonServiceManager.SENDCODETYPE_NORMAL;
        contact = getImApplication().getCurrentAccount().getAccount();
        text_account.setText(contact);
    }

    @Override
    public  void gotoCheckAcvitity() {
        Intent intent;
        intent = new Intent(this, ChangePasswordVerificationActivity.class);
        startActivity(intent);
    }
}
