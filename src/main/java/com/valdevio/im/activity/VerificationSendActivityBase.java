/*
 * Base activity that asks the server to send a verification code to a contact passed in the
 * intent. The contact is shown in a disabled field. Pressing OK classifies it as mobile or email
 * and asks the user to confirm in a dialog; only then does it start the background send through
 * CommonServiceManager's web service. A result that passes checkResult leads to gotoCheckAcvitity,
 * where the subclass moves on.
 */
package com.valdevio.im.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.util.InputUtils;
import com.rj.framework.structs.ResultEx;

/**
 * 获取验证页面
 */
public abstract class VerificationSendActivityBase extends ActivityBase implements View.OnClickListener {
    public static final String PARAME_KEY_CONTACT = "contact";
    public static final String PARAME_KEY_TYPE = "type";

    protected EditText text_account;
    protected String contact = "";
    /**
     * Passed unchanged as the third argument to sendCode; empty unless a subclass sets it.
     */
    protected String sendType = "";
    /**
     * Starts as mobile, and checkData resets it from the field's contents before each send; the
     * intent's type extra is not read here.
     */
    protected String type = CommonServiceManager.CODETYPE_MOBILE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_send);
        init();
    }

    @Override
    public void init() {
        super.init();
        contact = getIntent().getStringExtra(PARAME_KEY_CONTACT);
        if (type == null || type.isEmpty()) {
            type = CommonServiceManager.CODETYPE_MOBILE;
        }

        text_account = (EditText) findViewById(R.id.user_info_account);
        // Disabled so the user cannot edit the address that was passed in.
        text_account.setEnabled(false);
        text_account.setText(contact);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only clicks from the view with id btn_ok start a send; other ids are ignored.
            case R.id.btn_ok:
                sendCode();
                break;
            default:
                break;
        }
    }

    private void sendCode() {
        {
            if (checkData()) {
                String msg = "";
                if (type == CommonServiceManager.CODETYPE_MOBILE) {
                    msg += getString(R.string.dialog_sendcode_tips_mobile);
                } else {
                    msg += getString(R.string.dialog_sendcode_tips_email);
                }
                // The dialog text is the mobile or email prompt followed by the address itself.
                msg += text_account.getText().toString();
                showConfirm(msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The send starts only from this confirm callback, never directly from the
                        // button.
                        asyncWork();
                    }
                });
            }
        }
    }

    protected boolean checkData() {
        // Mobile is tried first, so a string that both checks accept is sent as mobile; one
        // matching neither shows a toast, and no dialog opens.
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
        String account = text_account.getText().toString();
        // type here is the value checkData set just before the dialog.
        ResultEx result = CommonServiceManager.getInstance().getWebService().sendCode(account, type, sendType);

        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if (checkResult(result)) {
            gotoCheckAcvitity();
        }
    }

    public abstract void gotoCheckAcvitity();
}
