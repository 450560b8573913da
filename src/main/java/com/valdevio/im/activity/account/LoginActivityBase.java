/*
 * Holds the login flow shared by login screens: subclasses supply the layout, the input check and
 * the account and password, while this class wires the buttons and runs the request. A login click
 * must pass checkData and a network check before asyncWork. doInBackground then calls the account
 * web service and, on success, records the session in the application. onPostExecute either opens
 * the main screen or shows an error or update prompt. init looks views up by id, so it must run
 * after the subclass sets its content view.
 */
package com.valdevio.im.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.activity.CloseableActivity;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.queryResult.LoginResult;
import com.valdevio.im.dataFramework.util.ErrorCode;
import com.valdevio.im.util.AppUpdateUtil;
import com.valdevio.im.util.IntentUtils;
import com.rj.framework.structs.ResultEx;

/**
 * 登录页面
 */
public abstract  class LoginActivityBase extends CloseableActivity implements  View.OnClickListener
{


    protected View btn_login;
    protected View btn_register;
    protected View btn_findpwd;


    public void init()
    {
        super.init();

        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_register = findViewById(R.id.btn_register);

        // Only the login button is required; register and find-password are wired only when the
        // layout contains them.
        if(btn_register!=null)
        {
            btn_register.setOnClickListener(this);
        }

        btn_findpwd = findViewById(R.id.btn_findpwd);
        if(btn_findpwd!=null)
        {
            btn_findpwd.setOnClickListener(this);
        }

        // A logout type saved by an earlier session picks the notice to show. Each branch resets
        // it to normal first, so the notice is not repeated the next time a login screen starts.
        int logoutType = getImApplication().getSetting().getLogoutType();
        if (logoutType == IntentUtils.LOGOUT_TYPE_KICKOFF)
        {
            getImApplication().getSetting().setLogoutType(IntentUtils.LOGOUT_TYPE_NORMAL);
            showAlert(getString(R.string.tips_login_in_other_places));

        }
        else if(logoutType==IntentUtils.LOGOUT_TYPE_ERROR)
        {
            getImApplication().getSetting().setLogoutType(IntentUtils.LOGOUT_TYPE_NORMAL);
            showAlert(getString(R.string.tips_bg_login_error));
        }
        else if(logoutType==IntentUtils.LOGOUT_TYPE_MUST_UPGRADE)
        {
            getImApplication().getSetting().setLogoutType(IntentUtils.LOGOUT_TYPE_NORMAL);
            // Confirming this forced-update notice downloads with a null version, while the
            // login-failure path below passes the version from the server result.
            showUpdateConfirm(getString(R.string.tips_must_update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUpdateUtil.getInstance().downloadNewVersion(null);
                }
            });
        }



    }

    /**
     * 检查数据
     * @return
     */
    protected abstract boolean checkData();


    protected abstract String getLoginAccount();
    protected abstract String getLoginPassword();


    /**
     * checkData runs first, so rejected input never reaches the network check or the request.
     */
    private void login()
    {
        if(checkData())
        {
            if(checkNetworkAndTips())
            {
                asyncWork();
            }
        }
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch(id)
        {
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_findpwd:
                intent = new Intent(this, FindPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }



    @Override
    protected ResultEx doInBackground(int action, Object... params)
    {
        String account = getLoginAccount();
        String pwd = getLoginPassword();
        // The third argument is always 0. The application records the login only for a non-null,
        // successful result, so a failed attempt skips setFirstStart and login.
        LoginResult res = ImAccountManager.getInstance().getWebService().login(account, pwd, 0);
        if(res!=null&&res.isSuccess())
        {
            getImApplication().setFirstStart(true);
            getImApplication().login(account, pwd, res.getItem());
        }
        return res;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result)
    {
        super.onPostExecute(action, result);

        if(result!=null)
        {
            if(result.isSuccess())
            {
                Intent  intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                // Finishing here means back from the main screen does not return to this login
                // screen.
                finish();

            }
            else
            {
                if(result.getErrorCode()==ErrorCode.MUST_UPDATE)
                {
                    // The cast holds because doInBackground returns a LoginResult; it is needed to
                    // reach the app version the server sent for the download.
                    final LoginResult loginResult = (LoginResult)result;
                    showUpdateConfirm(result.getMsg(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //下载更新
                            AppUpdateUtil.getInstance().downloadNewVersion(loginResult.getAppVer());
                        }
                    });
                }

                else
                {
                    showAlert(result.getMsg());
                }
            }
        }
        else
        {
            // A null result from the web service falls back to a generic login error.
            showAlert(getString(R.string.tips_login_error));
        }
    }




}
