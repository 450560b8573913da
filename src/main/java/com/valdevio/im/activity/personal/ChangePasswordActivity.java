/*
 * Lets the signed-in user change their password by entering the old password, a new password and a
 * confirmation. Tapping OK runs checkResetData(), copies the fields into mPwdOld and mPwdNew, then
 * calls asyncWork(), which leads to doInBackground() and onPostExecute(). doInBackground() sends
 * the change request for the current account id and logs out on success. onPostExecute() then
 * shows a confirmation whose button restarts at LauncherActivity. A separate button opens
 * FindPasswordActivity instead.
 */
package com.valdevio.im.activity.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.LauncherActivity;
import com.valdevio.im.activity.account.FindPasswordActivity;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.rj.framework.structs.ResultEx;

/**
 * 修改密码的activity
 */
public class ChangePasswordActivity extends ImActivityBase implements View.OnClickListener {

    /**
     * 确定按钮
     */
    private View btn_ok;

    private EditText et_pwd_old;
    private EditText et_pwd;
    private EditText et_compwd;

    /**
     * Values checked by checkResetData() and sent by the request.
     */
    private String mPwdOld;
    /**
     * Set only after validation passes, and read by doInBackground(), so they must be assigned
     * before asyncWork() is called.
     */
    private String mPwdNew;

    private View btn_findpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        init();
    }

    @Override
    public void init() {
        super.init();
        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        et_pwd = (EditText) findViewById(R.id.user_info_pwd);
        et_compwd = (EditText) findViewById(R.id.user_info_pwd_confirm);
        et_pwd_old = (EditText) findViewById(R.id.pwd_old);

        btn_findpwd = findViewById(R.id.btn_findpwd);
        btn_findpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangePasswordActivity.this, FindPasswordActivity.class);
                startActivity(intent);
            }
        });

        setupView();
    }


    private void setupView() {
    }

    @Override
    public void onClick(View v) {
        // The request fields are captured only after every check passes, so a failed check leaves
        // the previous values untouched.
        if (checkResetData()) {
            mPwdOld = et_pwd_old.getText().toString();
            mPwdNew = et_pwd.getText().toString();
            asyncWork();
        }
    }

    /**
     * Checks stop at the first failure and show a toast for it. The order is: old password
     * present, new password present, confirmation matches, new password differs from the old one.
     */
    private boolean checkResetData() {
        boolean result = false;
        // Only the old password is trimmed, so old-password input made of spaces alone is rejected
        // as empty. The new password is compared exactly as typed.
        String oldpwd = et_pwd_old.getText().toString().trim();
        if (oldpwd.isEmpty()) {
            showToast(getString(R.string.tips_changepwd_pwd_old_empty));
            return result;
        }

        String pwd = et_pwd.getText().toString();
        if (pwd.isEmpty()) {
            showToast(getString(R.string.tips_changepwd_pwd_new_empty));
            return result;
        }

        String compwd = et_compwd.getText().toString();
        if (!pwd.equals(compwd)) {
            showToast(getString(R.string.tips_register_pwd_no_confirm));
            return result;
        }
        // For example, old "abc" and new "abc" is rejected here even though the confirmation
        // matched.
        if (oldpwd.equals(pwd)) {
            showToast(getString(R.string.tips_pwd_same));
            return result;
        }

        result = true;
        return result;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx resultEx = ImAccountManager.getInstance().getWebService().changePassword(
                getImApplication().getCurrentAccountId(),
                mPwdOld,
                mPwdNew
        );
        // A null result or a failure keeps the session. Only a successful change triggers
        // logout(2), before the result reaches onPostExecute().
        if (resultEx != null && resultEx.isSuccess()) {
            getImApplication().logout(2);
        }
        return resultEx;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // The dialog only appears when checkResult() accepts the result. Its button starts
        // LauncherActivity with CLEAR_TOP and finishes this screen.
        if (checkResult(result)) {
            showConfirm(getString(R.string.tips_reset_pwd_succeed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ChangePasswordActivity.this, LauncherActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    ChangePasswordActivity.this.finish();
                }
            });

        }
    }
}
