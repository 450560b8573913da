/*
 * First step of password recovery: takes a mobile number or an email address and asks the service
 * to send a find-password code. checkData classifies the input and sets the type field. The
 * confirm dialog's handler then runs asyncWork, whose doInBackground sends the code using that
 * type. On success it opens FindPasswordVerificationActivity with the account and type. Any other
 * outcome, including a null result, shows an error alert.
 */
package com.valdevio.im.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.ActivityBase;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.util.InputUtils;
import com.rj.framework.structs.ResultEx;

public class FindPasswordActivity extends ActivityBase implements View.OnClickListener {


    private EditText text_account;
    /**
     * type starts as mobile and is overwritten by each successful checkData, so it matches the
     * text last validated.
     */
    private String type = CommonServiceManager.CODETYPE_MOBILE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        init();
    }

    @Override
    public void init() {
        super.init();
        text_account = (EditText) findViewById(R.id.user_info_account);
        // Prefills the field with the account last used to log in, when there is one.
        String defaultAccount = getImApplication().getLoginAccount();
        if (!TextUtils.isEmpty(defaultAccount)) {
            text_account.setText(defaultAccount);
        }
    }

    @Override
    public void onClick(View v) {
        // Only btn_ok is handled; clicks from other views fall through.
        switch (v.getId()) {
            case R.id.btn_ok:
                sendCode();
                break;
        }
    }

    private void sendCode() {
        if (checkData()) {
            String msg = "";
            // type is only ever assigned one of the two constants, so this reference comparison
            // picks the matching prompt.
            if (type == CommonServiceManager.CODETYPE_MOBILE) {
                msg = msg + getString(R.string.dialog_sendcode_tips_mobile);
            } else {
                msg = msg + getString(R.string.dialog_sendcode_tips_email);
            }
            msg = msg + text_account.getText().toString();
            showConfirm(msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    asyncWork();
                }
            });
        }
    }

    private boolean checkData() {
        // Mobile is tested first, so text that matches both patterns is treated as a mobile
        // number.
        if (InputUtils.isMobile(text_account.getText().toString())) {
            type = CommonServiceManager.CODETYPE_MOBILE;
        } else if (InputUtils.isEmail(text_account.getText().toString())) {
            type = CommonServiceManager.CODETYPE_EMAIL;
        } else {
            showToast(getString(R.string.tips_mobile_email_error));
            return false;
        }
        return true;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // The untrimmed text is sent, the same text that was validated.
        String account = text_account.getText().toString();
        ResultEx result = CommonServiceManager.getInstance().getWebService().sendCode(account, type, CommonServiceManager.SENDCODETYPE_FINDPASSWORD);
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if (result != null && result.isSuccess()) {
            String account = text_account.getText().toString();
            Intent intent = new Intent();
            intent.setClass(FindPasswordActivity.this, FindPasswordVerificationActivity.class);
            // These extra keys, "account" and "atype", are the ones
            // FindPasswordVerificationActivity reads in init.
            intent.putExtra("account", account);
            intent.putExtra("atype", type);
            startActivity(intent);
        } else {
            showAlert(getString(R.string.dialog_sendcode_tips_error));
        }
    }
}
