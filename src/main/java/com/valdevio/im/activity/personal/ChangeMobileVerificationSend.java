package com.valdevio.im.activity.personal;

import android.content.Intent;

import com.valdevio.im.R;
import com.valdevio.im.activity.VerificationSendActivityBase;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.util.InputUtils;

/**
 * 修改手机号码中，第一页的验证发送页面: the new mobile number is entered (the current one is
 * shown to start from) and a code is sent to it.
 */
public class ChangeMobileVerificationSend extends VerificationSendActivityBase {

    @Override
    public void init() {
        super.init();
        tb_bopbar.setTitle(R.string.title_mysetting_contact_mobile);
        sendType = CommonServiceManager.SENDCODETYPE_CHANGENUMBER;
        type = CommonServiceManager.CODETYPE_MOBILE;
        contact = getImApplication().getCurrentAccount().getMobile();
        text_account.setText(contact);
        text_account.setEnabled(true);
    }

    /**
     * Only a mobile number is accepted here.
     */
    @Override
    protected boolean checkData() {
        if (!InputUtils.isMobile(text_account.getText().toString())) {
            showToast(getString(R.string.tips_mobile_email_error));
            return false;
        }
        type = CommonServiceManager.CODETYPE_MOBILE;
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
