/*
 * Second step of changing the account's mobile number or email address. The send screen passes in
 * the new contact and its type. A click checks that the code and the password are not empty, and a
 * background call then sends contact, password and code to the matching service method. On success
 * the login name and the stored account are updated, and the screen closes when the user dismisses
 * the alert.
 */
package com.valdevio.im.activity.personal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.VerificationSendActivityBase;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.queryResult.AccountResult;
import com.rj.framework.structs.ResultEx;

/**
 * 修改手机号码或电子邮箱: the code sent to the new mobile number or email address, and the login
 * password, make it the account's own (service modes setmobild and setemail).
 */
public class ChangeContactVerificationActivity extends ImActivityBase implements View.OnClickListener {

    private EditText text_code;
    private EditText et_pwd;

    private String contact;
    private String type;
    private String code;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_contact_verification);
        init();
    }

    @Override
    public void init() {
        super.init();
        contact = getIntent().getStringExtra(VerificationSendActivityBase.PARAME_KEY_CONTACT);
        type = getIntent().getStringExtra(VerificationSendActivityBase.PARAME_KEY_TYPE);
        // The title follows the type; any type other than the mobile one counts as email, here and
        // in doInBackground.
        tb_bopbar.setTitle(isMobile() ? R.string.title_mysetting_contact_mobile : R.string.title_mysetting_contact_email);

        ((TextView) findViewById(R.id.user_info_account)).setText(contact);
        text_code = (EditText) findViewById(R.id.register_code);
        et_pwd = (EditText) findViewById(R.id.user_info_pwd);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    private boolean isMobile() {
        return CommonServiceManager.CODETYPE_MOBILE.equals(type);
    }

    @Override
    public void onClick(View v) {
        // The code is trimmed but the password is not, so spaces typed in the password are sent.
        code = text_code.getText().toString().trim();
        pwd = et_pwd.getText().toString();
        if (code.isEmpty()) {
            showToast(getString(R.string.tips_register_verify_empty));
        } else if (pwd.isEmpty()) {
            showToast(getString(R.string.tips_register_pwd_empty));
        } else {
            // Runs doInBackground with the fields that were just read; the action value is not
            // used there.
            asyncWork();
        }
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        if (isMobile()) {
            return ImAccountManager.getInstance().changeMobileToService(contact, pwd, code);
        }
        return ImAccountManager.getInstance().changeEmailToService(contact, pwd, code);
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if (checkResult(result)) {
            // A login name that was the old address becomes the new one, so the next start's
            // background login finds the account; the stored account (which the safety screen
            // shows when it comes back) takes the server's.
            ImAccount account = getImApplication().getCurrentAccount();
            if (getImApplication().getLoginAccount().equalsIgnoreCase(isMobile() ? account.getMobile() : account.getEmail())) {
                getImApplication().setLoginAccount(contact);
            }
            // A successful result is treated as an AccountResult whose item replaces the stored
            // account.
            getImApplication().updateAccount(((AccountResult) result).getItem());
            showAlert(getString(R.string.save_succeed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The screen closes only after the success alert is dismissed.
                    finish();
                }
            });
        }
    }
}
