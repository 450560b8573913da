/*
 * Password login screen. The account field is prefilled from PARAME_DEFAULT_ACCOUNT and the
 * password is read from a PasswordInputView. It supplies validation and the trimmed account and
 * password to LoginActivityBase, which performs the login. The top-bar button switches to code
 * login.
 */
package com.valdevio.im.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.widget.PasswordInputView;

public class LoginActivity extends LoginActivityBase {

    private static final int CODE_REGISTER = 0;

    /**
     * Key "account", which FindPasswordVerificationActivity uses to prefill the account after a
     * reset.
     */
    public static final String PARAME_DEFAULT_ACCOUNT = "account";

    private EditText text_account;
    private PasswordInputView text_pwdText;

    private String defaultAccount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login3);
        init();
    }

    @Override
    public void init() {
        super.init();

        text_account = (EditText) findViewById(R.id.user_info_account);
        text_pwdText = (PasswordInputView) findViewById(R.id.user_info_pwd);

        defaultAccount = getIntent().getStringExtra(PARAME_DEFAULT_ACCOUNT);
        if(defaultAccount != null &&!defaultAccount.isEmpty()){
            text_account.setText(defaultAccount);
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        // Any top-bar key opens code login, without finishing this screen.
        startActivity(new Intent(this, CodeLoginActivity.class));
    }

    @Override
    protected boolean checkData() {
        // Both checks always run, so two toasts can appear when both fields are empty, and any
        // failure returns false.
        boolean res = true;
        if (TextUtils.isEmpty(text_account.getText().toString().trim())) {
            showToast(R.string.account_empty);
            res = false;
        }
        if (TextUtils.isEmpty(text_pwdText.getText().toString().trim())) {
            showToast(R.string.tips_register_pwd_empty);
            res = false;
        }
        return res;
    }

    @Override
    protected String getLoginAccount() {
        return text_account.getText().toString().trim();
    }

    @Override
    protected String getLoginPassword() {
        return text_pwdText.getText().toString().trim();
    }


}
