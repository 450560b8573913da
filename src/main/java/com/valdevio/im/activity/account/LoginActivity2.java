/*
 * Shows a login screen prefilled with the stored login account and the current account's head
 * image, so the user only types the password. init wires these views after the base class attaches
 * the shared button handlers. When the user logs in, the base class calls checkData, then reads
 * the input through getLoginAccount and getLoginPassword.
 */
package com.valdevio.im.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.widget.CountrySelecter;
import com.valdevio.im.widget.PasswordInputView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 登录页面
 */
public class LoginActivity2 extends LoginActivityBase
{
    private static final int CODE_REGISTER = 0;

    private TextView text_account;
    private PasswordInputView text_pwdText;
    private ImageView iv_icon;

    private ImAccount account;
    //区号选择器
    private CountrySelecter countrySelecter;




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login4);
        init();

    }

    @Override
    public void init()
    {
        super.init();

        // The current account supplies only the head image URL below; the account text comes from
        // the separately stored login account.
        this.account = getImApplication().getCurrentAccount();
        String loginAcount = getImApplication().getLoginAccount();




        text_account = (TextView)findViewById(R.id.user_info_account);
        text_pwdText = (PasswordInputView)findViewById(R.id.user_info_pwd);

        iv_icon = (ImageView) findViewById(R.id.user_info_icon);

        ImageLoader.getInstance().displayImage(account.getHead150(), iv_icon, ImageLoadUtils.getUserOpt());


        text_account.setText(loginAcount);

    }

    @Override
    public void onTopbarBtnClick(int key)
    {
        // Key 1000 opens the other login screen without finishing this one, so pressing back
        // returns here.
        if(key==1000)
        {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);

        }
    }




    @Override
    protected boolean checkData()
    {
        boolean res = true;
        // Both checks always run, so an empty account and an empty password each show their own
        // toast before false is returned.
        if(TextUtils.isEmpty(text_account.getText().toString().trim()))
        {
            showToast(R.string.account_empty);
            res = false;
        }

        if(TextUtils.isEmpty(text_pwdText.getText().toString().trim()))
        {
            showToast(R.string.tips_register_pwd_empty);
            res = false;
        }

        return res;
    }

    @Override
    protected String getLoginAccount()
    {
        // Account and password are both trimmed, so surrounding spaces never reach the login
        // request.
        return text_account.getText().toString().trim();
    }

    @Override
    protected String getLoginPassword()
    {
        return text_pwdText.getText().toString().trim();
    }
}
