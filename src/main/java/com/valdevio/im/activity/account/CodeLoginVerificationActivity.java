/*
 * Second step of code login: shows the number passed in PARAME_ACCOUNT and takes the code the user
 * types. doInBackground logs in through the web service with that number and code and a third
 * argument of 1. On success it stores the password returned by the server, marks the app as first
 * start, and logs the app in with it. LoginActivityBase decides when checkData and doInBackground
 * are called.
 */
package com.valdevio.im.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.queryResult.LoginResult;
import com.rj.framework.structs.ResultEx;

public class CodeLoginVerificationActivity extends LoginActivityBase implements View.OnClickListener{

    public static final String PARAME_ACCOUNT = "account";

    private TextView text_account;
    private EditText text_code;

    private String account;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login_verification);
        init();
    }

    @Override
    public void init() {
        super.init();
        text_account = (TextView) findViewById(R.id.user_info_account);
        text_code = (EditText) findViewById(R.id.login_code);
        account = getIntent().getStringExtra(PARAME_ACCOUNT);
        text_account.setText(account);

    }

    @Override
    protected boolean checkData() {
        boolean isValid = true;
        if (TextUtils.isEmpty(text_code.getText().toString().trim())) {
            showToast(getString(R.string.tips_register_verify_empty));
            isValid = false;
        }
        return isValid;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        String account = getLoginAccount();
        String pwd = getLoginPassword();
        LoginResult res = ImAccountManager.getInstance().getWebService().login(account, pwd, 1);
        // A null or failed result skips the app login but is still returned so the base class can
        // report it.
        if (res != null && res.isSuccess()) {
            // The typed code is replaced by the password in the server's login item, so the app
            // session is stored with that password rather than with the one-time code.
            pwd = res.getItem().getPassword();
            getImApplication().setFirstStart(true);
            getImApplication().login(account,pwd,res.getItem());
        }
        return res;
    }

    @Override
    protected String getLoginAccount() {
        // The account is read back from the label that init filled from the intent.
        return text_account.getText().toString().trim();
    }

    @Override
    protected String getLoginPassword() {
        return text_code.getText().toString().trim();
    }
}
