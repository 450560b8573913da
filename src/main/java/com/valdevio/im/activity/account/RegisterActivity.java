/*
 * Collects a new user's nickname, phone number or email, country code, password and optional head
 * image, then asks the server to send a registration code. On success it opens the verification
 * screen with those values. The OK button runs checkData, which also decides whether the account
 * is a mobile number or an email and stores that in type. After a network check and a confirmation
 * dialog, asyncWork sends the code and onPostExecute forwards the form. Picture selection,
 * cropping and country choice return through onActivityResult, which updates iconFileName and
 * contryValue for later steps.
 */
package com.valdevio.im.activity.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.CloseableActivity;
import com.valdevio.im.activity.common.CountrySelectActivity;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.Country;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.InputUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.PasswordInputView;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.ArrayList;

import rx.functions.Action1;

/**
 * 注册
 */
public class RegisterActivity extends CloseableActivity implements  View.OnClickListener
{

    //选取头像
    private static final int RESULT_CODE_PIC_SELECT = 1000;
    //裁剪头像
    private static final int RESULT_CODE_PIC_CUT = 1001;
    //国家选择
    private static final int  REQUEST_CODE_SELECT_COUNTRY = 2000;


    //登录按钮
    private View btn_login;

    //确定
    private View btn_ok;
    //昵称
    private EditText text_name;
    //账号
    private EditText text_account;
    //头像
    private ImageView iv_icon;
    //国家
    private TextView tv_country;

    private TextView tv_agreement;


    //密码
    private PasswordInputView text_pwdText;



    // 头像裁剪 Uri
    private Uri tempIconUri;

    //头像文件名
    private String iconFileName;


    /**
     * Code type set by checkData: mobile by default, and email when the account passes the email
     * check. doInBackground and onPostExecute pass it on.
     */
    private String type = CommonServiceManager.CODETYPE_MOBILE;

    /**
     * Set to the default in init and replaced only by a non-null selection, so it is non-null once
     * init has run.
     */
    private Country contryValue = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }





    public void init()
    {
        super.init();

        btn_login = findViewById(R.id.btn_login);
        text_name = (EditText)findViewById(R.id.user_info_name);
        text_account = (EditText)findViewById(R.id.user_info_account);
        text_pwdText = (PasswordInputView)findViewById(R.id.user_info_pwd);
        tv_agreement = (TextView)findViewById(R.id.register_agreement_text);
        btn_ok = findViewById(R.id.btn_ok);
        iv_icon = (ImageView)findViewById(R.id.user_info_icon);

        tv_country = (TextView)findViewById(R.id.user_info_country);

        tv_country.setOnClickListener(this);
        iv_icon.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);



        btn_login.setOnClickListener(this);

        // closeAll comes from the base class. When it is set, the top bar hides back and the login
        // button is shown instead.
        if(closeAll)
        {
            tb_bopbar.setShowBack(false);
            btn_login.setVisibility(View.VISIBLE);
        }
        else
        {
            btn_login.setVisibility(View.GONE);
        }

        //默认中国
        contryValue = new Country("86", getString(R.string.conntry_default));
        setContryShow(contryValue);

    }

    private void setContryShow(Country value)
    {
        // Shows the name, two spaces and the dialing code; with code "86" the text ends in "
        // +86".
        tv_country.setText(value.getDisplayName()+"  +"+value.getCode());
    }



    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch(id)
        {
            //选择头像
            case R.id.user_info_icon:
                // Asks the picker for a single image; the result returns under
                // RESULT_CODE_PIC_SELECT.
                LinkUtils.openSelectPicture(this, 1, RESULT_CODE_PIC_SELECT);
                break;

            case R.id.btn_ok:
                sendCode();
                break;
            case R.id.btn_login:
                Intent intent  = new Intent(this, LoginActivity.class);
                // The login screen opens with closeAll set and this screen finishes, so back does
                // not return to registration.
                intent.putExtra("closeAll", true);
                startActivity(intent);
                finish();
                break;
            case R.id.user_info_country:
                Intent intent1 = new Intent(this, CountrySelectActivity.class);
                startActivityForResult(intent1, REQUEST_CODE_SELECT_COUNTRY);
                break;
            case R.id.register_agreement_text:
                String url = Config.getAgreementPath(this);
                LinkUtils.openWeb(this, url, false);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case RESULT_CODE_PIC_SELECT:
                if (resultCode == Activity.RESULT_OK)
                {
                    ArrayList<String> list = data.getStringArrayListExtra("selectimage");
                    // Only the first returned path is used; an empty list leaves the icon
                    // unchanged.
                    if(list.size()>0)
                    {
                        String path = list.get(0);


                        //根据返回的数据生成Uri
                        Uri imgUri = Uri.fromFile(new File(path));
                        FileUtils fileUtils = FileUtils.getInstance();

                        //生成临时Uri
                        tempIconUri = fileUtils.getTempPicUri();
                        // Any old file at the temp Uri is deleted before the crop screen is opened
                        // with that Uri as its target. Its result returns under
                        // RESULT_CODE_PIC_CUT.
                        fileUtils.deleteFile(tempIconUri);

                        ImageLoadUtils.openCutHead(this, imgUri, tempIconUri, RESULT_CODE_PIC_CUT);

                    }
                }
                break;
            case RESULT_CODE_PIC_CUT:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The cropped image is read back from the temp file. Its path becomes
                    // iconFileName for the verification screen, and the bitmap is loaded with size
                    // arguments 150 and 150 for display.
                    File file = FileUtils.getInstance().getTempFile(null, true);
                    if (file != null) {
                        iconFileName = file.getPath();
                        Bitmap bm = FileUtils.getInstance().getBitmap(iconFileName, 150, 150);
                        iv_icon.setImageBitmap(bm);
                    }
                }
                break;
            case REQUEST_CODE_SELECT_COUNTRY:
                if (resultCode == Activity.RESULT_OK)
                {
                    Country selectItem = (Country)data.getSerializableExtra("selectitems");
                    // A null selection keeps the previously shown country.
                    if(selectItem!=null){
                        contryValue = selectItem;
                        setContryShow(contryValue);
                    }
                }
        }
    }

    private void sendCode() {
        if(checkData())
        {
            if(checkNetworkAndTips())
            {
                String msg = "";


                // type was set by checkData just above, so the dialog shows the mobile or email
                // tip followed by the typed account.
                if(type==CommonServiceManager.CODETYPE_MOBILE)
                {
                    msg += getString(R.string.dialog_sendcode_tips_mobile);
                }
                else
                {
                    msg += getString(R.string.dialog_sendcode_tips_email);
                }
                msg += text_account.getText().toString();

                showConfirm(msg, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // With AppConfig.SMSTEST set, a mobile account first goes through
                        // checkAndSendCode. Email accounts, and every account when the flag is
                        // off, go straight to asyncWork.
                        if(AppConfig.SMSTEST)
                        {
                            if(type==CommonServiceManager.CODETYPE_MOBILE)
                            {
                                checkAndSendCode();
                            }
                            else
                            {
                                asyncWork();
                            }
                        }
                        else
                        {
                            asyncWork();
                        }
                    }
                });

            }
        }
    }




    /**
     * 检查数据
     * @return
     */
    private boolean checkData()
    {
        // Checks run in the order name, country, account, password, and only the first failure
        // shows a toast. The account sets type as a side effect: a mobile number sets
        // CODETYPE_MOBILE, otherwise a valid email sets CODETYPE_EMAIL, and anything else fails
        // before the password is checked.
        if(text_name.getText().toString().isEmpty())
        {
            showToast(getString(R.string.tips_register_name_empty));
        }
        else if(contryValue==null)
        {
            showToast(getString(R.string.tips_register_country_empty));
        }
        else
        {
            if(!InputUtils.isMobile(text_account.getText().toString()))
            {
               if(InputUtils.isEmail(text_account.getText().toString()))
               {
                   type = CommonServiceManager.CODETYPE_EMAIL;
               }
                else
               {
                   showToast(getString(R.string.tips_mobile_email_error));
                   return false;
               }
            }
            //手机
            else
            {
                type = CommonServiceManager.CODETYPE_MOBILE;
            }
            if(text_pwdText.getText().toString().isEmpty())
            {
                showToast(getString(R.string.tips_register_pwd_empty));
            }
            else
            {
                return true;
            }
        }
        return false;
    }

    private void checkAndSendCode()
    {
        // The account is trimmed for the server check. Progress is hidden here only when the check
        // fails; on success the account goes to sendCode(String).
        final String account =  text_account.getText().toString().trim();
        showProgress(true);
        ImAccountManager.getInstance().checkAccountObservable(account).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx resultEx)
            {
              if(checkResult(resultEx))
              {
                  sendCode(account);
              }
              else
              {
                  showProgress(false);
              }
            }
        });
    }

    private void sendCode(String account)
    {
    }



    @Override
    protected ResultEx doInBackground(int action, Object... params)
    {
        // Sends the account text as typed, the selected country's code as the zone, type from
        // checkData and the register purpose constant.
        String account =  text_account.getText().toString();

        String zone =contryValue.getCode();

        ResultEx result = CommonServiceManager.getInstance().getWebService().sendCode(account, zone, type, CommonServiceManager.SENDCODETYPE_REGISTER);

        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result)
    {
        super.onPostExecute(action, result);

        // On success the verification screen gets the account, password, nickname, country code,
        // the code type under "atype" and the cropped icon path. The icon path is null when no
        // image was cropped.
        if(checkResult(result))
        {
            String account = text_account.getText().toString();
            String pwd = text_pwdText.getText().toString();
            String name = text_name.getText().toString();
            String country = contryValue.getCode();
            Intent intent = new Intent();
            intent.setClass(this, RegisterVerificationActivity.class);
            intent.putExtra("account", account);
            intent.putExtra("pwd", pwd);
            intent.putExtra("name", name);
            intent.putExtra("country", country);
            intent.putExtra("atype", type);
            intent.putExtra("iconfilename", iconFileName);
            startActivity(intent);

        }
    }
}
