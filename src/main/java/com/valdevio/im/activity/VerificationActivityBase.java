/*
 * Base activity for the step where a user enters a received verification code. init reads the
 * contact and code type from the intent, falls back to mobile when the type is missing, and titles
 * the screen for mobile or email. The OK button checks that a code was typed, then starts a
 * background pass that hands the code to the subclass's checkCode. onResult runs only when
 * checkResult accepts the outcome.
 */
package com.valdevio.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.rj.framework.structs.ResultEx;

/**
 * 验证页面
 */
public abstract class VerificationActivityBase extends ActivityBase implements View.OnClickListener {
    /**
     * Intent extra keys read by init: the contact shown in text_account and the code type.
     */
    public static final String PARAME_KEY_CONTACT = "contact";
    public static final String PARAME_KEY_TYPE = "type";


    protected TextView text_account;
    protected EditText text_code;
    protected View btn_ok;

    protected String contact = "";
    protected String type = CommonServiceManager.CODETYPE_MOBILE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        init();
    }

    @Override
    public void init() {
        super.init();
        // contact becomes null when the extra is absent; setText then shows an empty field.
        contact = getIntent().getStringExtra(PARAME_KEY_CONTACT);
        type = getIntent().getStringExtra(PARAME_KEY_TYPE);
        if (type == null || type.isEmpty()) {
            type = CommonServiceManager.CODETYPE_MOBILE;
        }

        text_account = (TextView) findViewById(R.id.user_info_account);
        text_code = (EditText) findViewById(R.id.register_code);
        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        // Any type other than the mobile one, not only email, gets the email title and hint.
        if (CommonServiceManager.CODETYPE_MOBILE.equals(type)) {
            tb_bopbar.setTitle(R.string.register_title_mobile);
            text_account.setHint(R.string.login_content_title_mobile);
        } else {
            tb_bopbar.setTitle(getString(R.string.register_title_email));
            text_account.setHint(R.string.login_content_title_email);
        }
        text_account.setText(contact);
    }


    @Override
    public void onClick(View v) {
        if (checkData()) {
            asyncWork();
        }
    }

    private boolean checkData() {
        boolean res = true;
        // Only emptiness is checked here; format and length are left to checkCode.
        if (text_code.getText().toString().isEmpty()) {
            showToast(R.string.tips_register_verify_empty);
            res = false;
        }
        return res;
    }


    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // The field is read when the pass runs, so the code checked is whatever is typed at that
        // moment.
        String code = text_code.getText().toString();
        ResultEx result = checkCode(code);
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if (checkResult(result)) {
            onResult(result);
        }
    }

    public abstract ResultEx checkCode(String code);

    public abstract void onResult(ResultEx result);
}
