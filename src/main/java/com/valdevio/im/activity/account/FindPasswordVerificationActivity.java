/*
 * Two-phase screen that first verifies a code sent by text or email, then sets a new password.
 * isCheckVerifi selects the phase. setupView shows the matching panel and title, and the ok button
 * validates the visible panel before calling asyncWork. In the first phase doInBackground checks
 * the code; on success the flag flips and the reset panel appears. In the second phase
 * resetPassword sends the account, type, the code kept from phase one and the new password. On
 * success a dialog leads back to LoginActivity with the account prefilled.
 */
package com.valdevio.im.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ActivityBase;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.rj.framework.structs.ResultEx;

public class FindPasswordVerificationActivity extends ActivityBase implements View.OnClickListener {


    private TextView text_account;
    private EditText text_code;
    private View btn_ok;

    private String account;
    /**
     * Captured when the code is verified and sent again with the reset call, so the service sees
     * the same code in both phases.
     */
    private String code;
    private String type;
    /**
     * Overwritten with the newly entered password just before the reset call.
     */
    private String pwd;

    /**
     * Starts in the verify phase; it is set to false only after a successful check and never set
     * back.
     */
    private boolean isCheckVerifi = true;
    private View v_verifiPart;
    private View v_resetPart;
    private EditText et_pwd;
    private EditText et_compwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_verification);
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
        account = inten.getStringExtra("account");
        type = inten.getStringExtra("atype");
        pwd = inten.getStringExtra("pwd");
        text_account.setText(account);
        setupView();
    }

    private void setupView() {
        if (isCheckVerifi) {
            v_resetPart.setVisibility(View.GONE);
            v_verifiPart.setVisibility(View.VISIBLE);
            // equals is used, so a missing type falls through to the email title.
            if (CommonServiceManager.CODETYPE_MOBILE.equals(type)) {
                tb_bopbar.setTitle(R.string.register_title_mobile);
            } else {
                tb_bopbar.setTitle(R.string.register_title_email);
            }

        } else {
            v_resetPart.setVisibility(View.VISIBLE);
            v_verifiPart.setVisibility(View.GONE);
            tb_bopbar.setTitle(R.string.title_activity_reset_password);
        }
    }

    @Override
    public void onClick(View v) {
        if (isCheckVerifi) {
            if (checkVerifyData()) {
                // The code is stored untrimmed, although the check above trims it.
                code = text_code.getText().toString();
                asyncWork();
            }
        } else {
            if (checkResetData()) {
                pwd = et_pwd.getText().toString();
                asyncWork();
            }
        }

    }

    private boolean checkVerifyData() {
        boolean isValid = true;
        if (TextUtils.isEmpty(text_code.getText().toString().trim())) {
            showToast(getString(R.string.tips_register_verify_empty));
            isValid = false;
        }
        return isValid;
    }

    private boolean checkResetData() {
        boolean isValid = false;
        // This local shadows the field; it is not trimmed, so spaces count both for emptiness and
        // for the confirmation match.
        String pwd = et_pwd.getText().toString();
        if (pwd.isEmpty()) {
            showToast(getString(R.string.tips_register_pwd_empty));
        } else {
            String compwd = et_compwd.getText().toString();
            if (!pwd.equals(compwd)) {
                showToast(getString(R.string.tips_register_pwd_no_confirm));
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result;
        if (isCheckVerifi) {
            result = CommonServiceManager.getInstance().getWebService().checkCode(account, type, code);
        } else {
            result = ImAccountManager.getInstance().getWebService().resetPassword(account, type, code, pwd);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if (isCheckVerifi) {
            if (checkResult(result)) {
                // The flag flips before setupView so the reset panel is the one shown.
                isCheckVerifi = false;
                setupView();
            }
        } else {
            if (checkResult(result)) {
                // Navigation happens only in the dialog's click handler, so the user must dismiss
                // it to leave.
                showMustAlert(getString(R.string.tips_reset_pwd_succeed), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(FindPasswordVerificationActivity.this, LoginActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task,
                        // the activities above it, including the recovery screens, are cleared.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(LoginActivity.PARAME_DEFAULT_ACCOUNT, account);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    }
}
