/*
 * Handles one friend request screen: it shows the other account's name and head image, and uses
 * the "type" extra (default 2) to show either the add-friend panel or the pass/reject panel with
 * the received message. Each of the three buttons stores its action code and calls asyncWork with
 * it. onPostExecute then shows a plain alert after a successful add, a confirm dialog that closes
 * the screen after a pass or reject, or the result message on failure. The account comes from the
 * intent when present, otherwise from the cache, which may deliver it later through onLoad.
 */
package com.valdevio.im.activity.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.onLoadAccountListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

/**
 * 账号处理界面(新好友申请界面)
 */
public class AccountHandleActivity extends ChatActivityBase implements View.OnClickListener, onLoadAccountListener {

    /**
     * Action codes shared by onClick, asyncWork and onPostExecute; in onPostExecute any successful
     * action other than ADDFRIEND and PASS gets the reject message.
     */
    public static final int ACTION_ADDFRIEND        = 0;
    public static final int ACTION_PASS             = 1;
    public static final int ACTION_REJECT           = 2;

    private ImAccount targetAccount;
    private String voip;

    private ImageView iv_icon;
    private TextView text_name;

    private View btn_addfriend;
    private View btn_pass;
    private View btn_reject;

    private TextView txt_fromText;
    private EditText txt_toText;

    private ImAccountManager accountManager;
    /**
     * Read from the "type" extra with default 2; 2 selects the add-friend panel, any other value
     * the pass/reject panel.
     */
    private int type;
    private String content;
    private String keyid;

    /**
     * Records the last button pressed; the same value is passed to asyncWork.
     */
    private int action = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_handle);

        accountManager = ImAccountManager.getInstance();

        // All request details come from the intent; a missing "account" extra leaves targetAccount
        // null until init asks the cache.
        targetAccount = (ImAccount)getIntent().getSerializableExtra("account");
        voip = getIntent().getStringExtra("voip");
        type = getIntent().getIntExtra("type", 2);
        content = getIntent().getStringExtra("content");
        keyid = getIntent().getStringExtra("keyid");

        init();
    }

    @Override
    public void init() {
        super.init();

        iv_icon = (ImageView)findViewById(R.id.user_info_icon);
        text_name = (TextView)findViewById(R.id.user_info_name);

        btn_addfriend = findViewById(R.id.btn_addfriend);
        btn_pass = findViewById(R.id.btn_pass);
        btn_reject = findViewById(R.id.btn_reject);

        txt_fromText = (TextView)findViewById(R.id.addfriend_fromtext);
        txt_toText = (EditText)findViewById(R.id.addfriend_totext);

        btn_addfriend.setOnClickListener(this);
        btn_pass.setOnClickListener(this);
        btn_reject.setOnClickListener(this);

        if(type == 2){ //是否从请求添加页面进入
            findViewById(R.id.addfriend).setVisibility(View.VISIBLE);
            findViewById(R.id.addfriend_past).setVisibility(View.GONE);
        }else{
            findViewById(R.id.addfriend).setVisibility(View.GONE);
            findViewById(R.id.addfriend_past).setVisibility(View.VISIBLE);
        }
        // The received request message is shown in the "from" text whichever panel is visible.
        txt_fromText.setText(content);

        if(targetAccount==null){
            // The cache call registers this as listener, so onLoad can later supply a newer
            // account and redraw.
            targetAccount = ImAccountManager.getInstance().getAccountFromCache(voip,this);
        }

        setupShow();
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        return null;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if(result!=null){
            if(result.isSuccess()){
                if(action == ACTION_ADDFRIEND){
                    showAlert(getString(R.string.tips_addfriend_send));
                }else{
                    if(action== ACTION_PASS){ //接受邀请
                        // Pass and reject end with a confirm dialog whose button closes the
                        // screen, while a sent request leaves the screen open.
                        showConfirm(getString(R.string.tips_addfriend_pass),new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }else{
                        showConfirm(getString(R.string.tips_addfriend_reject),new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                }
            }else{
                showAlert(result.getMsg());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_addfriend:
                action = ACTION_ADDFRIEND;
                asyncWork(action);
                break;
            case R.id.btn_pass:
                action = ACTION_PASS;
                asyncWork(action);
                break;
            case R.id.btn_reject:
                action = ACTION_REJECT;
                asyncWork(action);
                break;
        }
    }

    /**
     * Needs a non-null targetAccount; draws the display name and the 150 size head image.
     */
    private void setupShow(){
        text_name.setText(targetAccount.getShowName());
        ImageLoader.getInstance().displayImage(targetAccount.getHead150(),iv_icon,ImageLoadUtils.getUserOpt());
    }

    @Override
    public void onLoad(ImAccount account) {
        // Replaces the account and redraws the name and head directly, without posting to the UI
        // thread.
        this.targetAccount = account;
        setupShow();
    }
}
