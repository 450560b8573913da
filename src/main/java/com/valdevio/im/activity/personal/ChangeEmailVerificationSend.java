package com.valdevio.im.activity.personal;

import android.content.Intent;

import com.valdevio.im.R;
import com.valdevio.im.activity.VerificationSendActivityBase;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.util.InputUtils;

/**
 * 修改电子邮箱中，第一页的验证发送页面: the new email address is entered (the current one is
 * shown to start from) and a code is sent to it.
 */
public class ChangeEmailVerificationSend extends VerificationSendActivityBase {

    @Override
    public void init() {
        super.init();
        tb_bopbar.setTitle(R.string.title_mysetting_contact_email);
        sendType = CommonServiceManager.SENDCODETYPE_CHANGENUMBER;
        type = CommonServiceManager.CODETYPE_EMAIL;
        contact = getImApplication().getCurrentAccount().getEmail();
        text_account.setText(contact);
        text_account.setEnabled(true);
    }

    /**
     * Only an email address is accepted here.
     */
    @Override
    protected boolean checkData() {
        if (!InputUtils.isEmail(text_account.getText().toString())) {
            showToast(getString(R.string.tips_email_error));
            return false;
        }
        type = CommonServiceManager.CODETYPE_EMAIL;
        return true;
    }

    @Override
    public void gotoCheckAcvitity() {
        Intent intent = new Intent(this, ChangeContactVerificationActivity.class);
        intent.putExtra(PARAME_KEY_CONTACT, text_account.getText().toString());
        intent.putExtra(PARAME_KEY_TYPE, type);
        startActivity(intent);
        finish();
    }
}
