/*
 * Finishes a registration whose details arrive as intent extras: the screen shows the account, and
 * a tap on the button, once the code field is non-empty, calls the web service's registerNoCode
 * with the stored extras. The posting flag is set in checkCode and cleared on a failed
 * registration or when LoginTask finishes, so a second tap cannot start another request while one
 * is under way. A successful registration shows an alert that must be confirmed. Confirming it
 * runs LoginTask, which logs in with the same account and password and then moves to
 * LauncherActivity, either to a plain start or back to the login form with the account filled in.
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
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.LoginAccount;
import com.valdevio.im.dataFramework.model.queryResult.LoginResult;
import com.valdevio.im.dialog.DialogFactory;
import com.rj.framework.net.HttpResult;
import com.rj.framework.structs.ResultEx;

public class RegisterVerification2Activity extends ActivityBase implements View.OnClickListener {

    private TextView text_account;
    private EditText text_code;
    private View btn_ok;

    /**
     * Filled once in init from the launching intent; an absent extra stays null, and only
     * iconFileName is later replaced with an empty string before the request.
     */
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
        // The keys read here, including "atype" for the type and "iconfilename" for the icon, must
        // match the extras the starting screen puts on the intent.
        Intent inten = getIntent();
        account = inten.getStringExtra("account");
        name = inten.getStringExtra("name");
        type = inten.getStringExtra("atype");
        pwd = inten.getStringExtra("pwd");
        country = inten.getStringExtra("country");
        iconFileName = inten.getStringExtra("iconfilename");

        tb_bopbar.setTitle(R.string.register_title_mobile);
        text_account.setHint(R.string.login_content_title_mobile);
        text_account.setText(account);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // checkData tests the raw text while the code passed on is trimmed, so a field holding
        // only spaces, for example "   ", passes the check and yields an empty code.
        if (checkData()) {
            String code = text_code.getText().toString().trim();
            checkCode(code);
        }
    }

    private boolean posting = false;

    /**
     * Shows progress, raises posting and starts the registration. The flag stays true until the
     * registration fails or LoginTask.onPostExecute clears it.
     */
    private void checkCode(String code) {
        // The progress indicator is shown on every tap, even when posting is already true and no
        // new request starts.
        showProgress(true);
        if (!posting) {
            posting = true;
            asyncWork();
        }
    }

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
        // Replacing null with an empty string means registerNoCode receives a non-null icon name;
        // the field keeps the empty value afterwards.
        if (iconFileName == null) {
            iconFileName = "";
        }
        LoginResult result = ImAccountManager.getInstance().getWebService().registerNoCode(account, pwd, name, country, type, iconFileName);
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // Only a result accepted by the base class's checkResult continues to the login step, and
        // posting stays true while the alert is open.
        if (checkResult(result)) {
            showMustAlert("注册成功", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new LoginTask().execute();
                }
            });
        } else {
            // Clearing posting here is what lets the user tap again after a failed registration.
            posting = false;
        }
    }

    /**
     * Signs the newly registered account in, reading account and pwd from the enclosing activity,
     * and ends by finishing that activity.
     */
    class LoginTask extends AsyncTask<Void, Void, ResultEx> {
        Dialog showDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The request dialog is shown before the network call and dismissed in onPostExecute
            // whatever the outcome.
            showDialog = DialogFactory.creatRequestDialog(RegisterVerification2Activity.this, RegisterVerification2Activity.this.getString(R.string.dialog_loading_tip), false, true);
            showDialog.show();

        }

        @Override
        protected ResultEx doInBackground(Void... params) {
            LoginResult loginResult = ImAccountManager.getInstance().getWebService().login(account, pwd, 0);
            // The session is stored in the application only when login succeeds and returns an
            // account item; the raw result is returned either way so onPostExecute can map it to a
            // message.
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
            // posting is cleared on every outcome before navigating away.
            posting = false;
            String errorStr = null;
            // Null gives the generic login error, a no-network code gives its own tip, otherwise a
            // non-empty server message is used, falling back to the generic error. A successful
            // result leaves errorStr null even when no account item came back and no session was
            // stored.
            if (result == null) {
                errorStr = RegisterVerification2Activity.this.getString(R.string.tips_login_error);
            } else if (!result.isSuccess()) {
                if (result.getErrorCode() == HttpResult.ERROR_CODE_NO_NETWORK) {
                    errorStr = RegisterVerification2Activity.this.getString(R.string.tips_no_network);
                } else if (result.getMsg() != null && !result.getMsg().isEmpty()) {
                    errorStr = result.getMsg();
                } else {
                    errorStr = RegisterVerification2Activity.this.getString(R.string.tips_login_error);
                }
            }


            // On failure the launcher opens in login mode with the account prefilled;
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing launcher instance, and
            // finish drops this screen.
            if (errorStr != null) {
                RegisterVerification2Activity.this.showToast(errorStr);
                Intent intent = new Intent(RegisterVerification2Activity.this, LauncherActivity.class);
                intent.putExtra("loginName", account);
                intent.putExtra("actionType", LauncherActivity.ACTION_TYPE_LOGIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                RegisterVerification2Activity.this.startActivity(intent);
                RegisterVerification2Activity.this.finish();
            } else {
                Intent intent = new Intent(RegisterVerification2Activity.this, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                RegisterVerification2Activity.this.startActivity(intent);
                RegisterVerification2Activity.this.finish();
            }
        }
    }
}
