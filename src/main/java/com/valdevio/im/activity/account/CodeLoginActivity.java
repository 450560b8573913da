/*
 * Asks for a mobile number to log in with a one-time code. The login button validates the field
 * and shows a confirmation naming the number. Only when the user confirms does it request a login
 * code through CommonServiceManager's observable. When checkResult accepts the reply, it opens
 * CodeLoginVerificationActivity with the trimmed number. The base-class hooks return that number
 * as the account and an empty password.
 */
package com.valdevio.im.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.rj.framework.structs.ResultEx;

import rx.functions.Action1;

public class CodeLoginActivity extends LoginActivityBase {

    private static final int CODE_REGISTER = 0;

    private EditText text_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login);
        init();
    }

    @Override
    public void init() {
        super.init();

        text_account = (EditText) findViewById(R.id.user_info_mobile);


        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // checkData only rejects an empty or whitespace-only number; it makes no format check.
        if (checkData()) {
            String msg = getString(R.string.dialog_sendcode_tips_mobile);
            // The prompt shows the text as typed, while sendCode sends the trimmed value.
            msg = msg + text_account.getText().toString();
            showConfirm(msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendCode();
                }
            });
        }
    }

    private void sendCode() {
        // Declared final so the subscriber callback can pass the same number to the next screen.
        final String account = text_account.getText().toString().trim();

        showProgress(true);

        CommonServiceManager.getInstance().sendCodeObservable(account, CommonServiceManager.CODETYPE_MOBILE, CommonServiceManager.SENDCODETYPE_LOGIN).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx resultEx) {
                // The progress indicator is hidden before the result is checked, so it clears on
                // failure as well as success.
                showProgress(false);
                if (checkResult(resultEx)) {
                    Intent intent = new Intent(CodeLoginActivity.this, CodeLoginVerificationActivity.class);
                    intent.putExtra(CodeLoginVerificationActivity.PARAME_ACCOUNT, account);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected boolean checkData() {
        boolean res = true;
        if (TextUtils.isEmpty(text_account.getText().toString().trim())) {
            showToast(R.string.tips_mobile_emput);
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
        // The password is empty because the code is entered on the verification screen.
        return "";
    }

}
