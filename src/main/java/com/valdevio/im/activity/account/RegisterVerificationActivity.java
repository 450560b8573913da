/*
 * Completes a registration that needs a verification code. The account, name, password, country,
 * type and icon name arrive as intent extras. On each tap the typed code is checked for emptiness
 * and then sent with them to the web service's register call in the background. The title and hint
 * switch between mobile and email wording based on the type extra. A successful registration shows
 * an alert that must be confirmed, which starts LoginTask to sign in with the same credentials and
 * then hand over to LauncherActivity.
 */
package com.valdevio.im.activity.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ActivityBase;
import com.valdevio.im.activity.LauncherActivity;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.LoginAccount;
import com.valdevio.im.dataFramework.model.queryResult.LoginResult;
import com.valdevio.im.dialog.DialogFactory;
import com.rj.framework.net.HttpResult;
import com.rj.framework.structs.ResultEx;

public class RegisterVerificationActivity extends ActivityBase implements View.OnClickListener {

    private TextView text_account;
    private EditText text_code;
    private View btn_ok;

    private String account;
    private String name;
    private String type;
    private String pwd;
    private String country;
    private String
            iconFileName;
    private ImAccount loginAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registet_verification);
        init();

    }

    @Override
    public void init() {
        super.init();
        text_account = (TextView) findViewById(R.id.user_info_account);
        text_code = (EditText) findViewById(R.id.register_code);
        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        Intent inten = getIntent();
        account = inten.getStringExtra("account");
        name = inten.getStringExtra("name");
        type = inten.getStringExtra("atype");
        pwd = inten.getStringExtra("pwd");
        country = inten.getStringExtra("country");
        iconFileName = inten.getStringExtra("iconfilename");

        // Any type other than CODETYPE_MOBILE, including a missing extra, gets the email title and
        // hint; calling equals on the constant keeps a null type from throwing.
        if (CommonServiceManager.CODETYPE_MOBILE.equals(type)) {
            tb_bopbar.setTitle(R.string.register_title_mobile);
            text_account.setHint(R.string.login_content_title_mobile);
        } else {
            tb_bopbar.setTitle(getString(R.string.register_title_email));
            text_account.setHint(R.string.login_content_title_email);
        }
        text_account.setText(account);

    }


    @Override
    public void onClick(View v) {
        // Every tap that passes checkData starts the base class's background work, which runs the
        // doInBackground and onPostExecute overrides below.
        if (checkData()) {
            asyncWork();
        }
    }


    /**
     * Only empty text fails; the code is sent untrimmed, so spaces typed around it reach the
     * request.
     */
    private boolean checkData() {
        boolean res = true;
        if (text_code.getText().toString().isEmpty()) {
            showToast(R.string.tips_register_verify_empty);
            res = false;
        }
        return res;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        String code = text_code.getText().toString();
        // register receives an empty string rather than null when no icon name was passed.
        if (iconFileName == null) {
            iconFileName = "";
        }
        LoginResult result = ImAccountManager.getInstance().getWebService().register(account, pwd, name, country, type, code, iconFileName);
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // When checkResult rejects the result, nothing further happens here and the user can tap
        // again.
        if (checkResult(result)) {
            showMustAlert("注册成功", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new LoginTask().execute();
                }
            });
        }
    }

    /**
     * Signs the new account in after registration, using the same account and pwd fields, and ends
     * by finishing the activity on every outcome.
     */
    class LoginTask extends AsyncTask<Void, Void, ResultEx> {
        Dialog showDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog = DialogFactory.creatRequestDialog(RegisterVerificationActivity.this, RegisterVerificationActivity.this.getString(R.string.dialog_loading_tip), false, true);
            showDialog.show();

        }

        @Override
        protected ResultEx doInBackground(Void... params) {
            LoginResult loginResult = ImAccountManager.getInstance().getWebService().login(account, pwd, 0);
            // The application session is stored only when login succeeds and carries an account
            // item; the result is returned regardless so onPostExecute can decide where to go.
            if (loginResult != null && loginResult.isSuccess()) {
                LoginAccount loginAccount = loginResult.getItem();
                if (loginAccount != null) {
                    getImApplication().login(account, pwd, loginAccount);
                }
            }
            return loginResult;
        }

        @Override
        protected void onPostExecute(ResultEx result) {
            super.onPostExecute(result);
            showDialog.dismiss();
            String errorStr = null;
            // A null result, or a failure without a usable server message, becomes the generic
            // login error, and the no-network error code gets its own tip; success leaves errorStr
            // null.
            if (result == null) {
                errorStr = RegisterVerificationActivity.this.getString(R.string.tips_login_error);
            } else if (!result.isSuccess()) {
                if (result.getErrorCode() == HttpResult.ERROR_CODE_NO_NETWORK) {
                    errorStr = RegisterVerificationActivity.this.getString(R.string.tips_no_network);
                } else if (result.getMsg() != null && !result.getMsg().isEmpty()) {
                    errorStr = result.getMsg();
                } else {
                    errorStr = RegisterVerificationActivity.this.getString(R.string.tips_login_error);
                }
            }


            // On failure the launcher opens in login mode with the account prefilled; on success
            // it opens without extras. Both branches clear activities above the launcher and
            // finish this screen.
            if (errorStr != null) {
                RegisterVerificationActivity.this.showToast(errorStr);
                Intent intent = new Intent(RegisterVerificationActivity.this, LauncherActivity.class);
                intent.putExtra("loginName", account);
                intent.putExtra("actionType", LauncherActivity.ACTION_TYPE_LOGIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                RegisterVerificationActivity.this.startActivity(intent);
                RegisterVerificationActivity.this.finish();
            } else {
                Intent intent = new Intent(RegisterVerificationActivity.this, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                RegisterVerificationActivity.this.startActivity(intent);
                RegisterVerificationActivity.this.finish();
            }
        }
    }
}
