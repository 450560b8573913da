/*
 * Resets the current account's password using a verification code, after
 * ChangePasswordVerificationSend has sent that code. init() takes the account from the current
 * session and picks the code type: email when InputUtils.isEmail() accepts the account, mobile
 * otherwise. onClick() validates the code and the two password fields, stores the code and the new
 * password, then calls asyncWork(). doInBackground() calls resetPassword() with the account, type,
 * code and password. onPostExecute() shows a confirmation that returns to LauncherActivity.
 */
package com.valdevio.im.activity.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.LauncherActivity;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.util.InputUtils;
import com.rj.framework.structs.ResultEx;

/**
 * 修改密码
 */
public class ChangePasswordVerificationActivity extends ImActivityBase implements View.OnClickListener {

    private TextView text_account;
    /**
     * 确定按钮
     */
    private View btn_ok;

    private EditText text_code;
    private EditText et_pwd;
    private EditText et_compwd;

    private View v_verifiPart;
    private View v_resetPart;

    /**
     * type, account, code and pwd are the four arguments that doInBackground() passes to
     * resetPassword(). type and account are set in init(); code and pwd are set just before
     * asyncWork().
     */
    private String type;
    private String account;
    private String code;
    private String pwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_verification);
        init();
    }

    @Override
    public void init() {
        super.init();

        text_account = (TextView) findViewById(R.id.user_info_account);
        text_code = (EditText) findViewById(R.id.register_code);
        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        et_pwd = (EditText) findViewById(R.id.user_info_pwd);
        et_compwd = (EditText) findViewById(R.id.user_info_pwd_confirm);

        v_verifiPart = findViewById(R.id.find_password_verifi);
        v_resetPart = findViewById(R.id.find_password_reset);

        Intent inten = getIntent();
        // The code type follows the account's format. For example, an account containing an email
        // address sends the email code type, and a phone number sends the mobile type.
        account = getImApplication().getCurrentAccount().getAccount();
        if(InputUtils.isEmail(account)){
            type = CommonServiceManager.CODETYPE_EMAIL;
        }else{
            type = CommonServiceManager.CODETYPE_MOBILE;
        }
        // This value is replaced in onClick() with the typed new password before any request is
        // sent.
        pwd = inten.getStringExtra("pwd");
        text_account.setText(account);

        setupView();
    }

    private void setupView() {
    }

    @Override
    public void onClick(View v) {
        // Fields are read again after validation, so the values sent are the same text that was
        // checked.
        if (checkResetData()) {
            code = text_code.getText().toString();
            pwd = et_pwd.getText().toString();
            asyncWork();
        }
    }

    private boolean checkVerifyData() {
        boolean result = true;
        String value = text_code.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            result = false;
            showToast(getString(R.string.tips_register_verify_empty));
        }
        return result;
    }

    private boolean checkResetData() {
        boolean result = false;
        // Unlike checkVerifyData(), this check does not trim the code, so a code made only of
        // spaces gets past it.
        String code = text_code.getText().toString();
        if (code.isEmpty()) {
            showToast(getString(R.string.tips_register_verify_empty));
            return result;
        }

        String pwd = et_pwd.getText().toString();
        if (pwd.isEmpty()) {
            showToast(getString(R.string.tips_register_pwd_empty));
            return result;
        }

        String compwd = et_compwd.getText().toString();
        // The confirmation must match exactly. For example, "abc" against "abc " fails and shows
        // the mismatch toast.
        if (!pwd.equals(compwd)) {
            showToast(getString(R.string.tips_register_pwd_no_confirm));
            return result;
        }

        result = true;
        return result;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        return ImAccountManager.getInstance().getWebService().resetPassword(account,type,code,pwd);
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // On an accepted result, the dialog button clears the activities above LauncherActivity
        // and closes this screen.
        if (checkResult(result)) {
            showConfirm(getString(R.string.tips_reset_pwd_succeed), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ChangePasswordVerificationActivity.this, LauncherActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    ChangePasswordVerificationActivity.this.finish();
                }
            });

        }
    }
}
