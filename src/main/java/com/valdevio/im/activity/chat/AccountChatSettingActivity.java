/*
 * Shows settings for a one-to-one chat with another account, identified by the voip string passed
 * in the launching intent. It fills the header with the account's name and avatar from
 * ImAccountManager's cache, refreshing when the account loads. It shows a delete-friend row only
 * for friends. Deletion runs in a background task after confirmation and, on success, returns to
 * the main screen. The shared chat-setting behaviour comes from ChatSettingActivity, which is
 * given the voip through init.
 */
package com.valdevio.im.activity.chat;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.IChatObject;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.onLoadAccountListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

public class AccountChatSettingActivity extends ChatSettingActivity implements View.OnClickListener{

    private static final int ACTION_HISTORY_DELETE = 0;
    private static final int ACTION_SETTING_SAVE = 1;

    private boolean isFriend = false;   // 当前聊天的用户，是不是好友
    private View v_deleteFriendLine;   // 删除好友一栏
    private TextView tv_name;
    private ImageView iv_head;
    private View v_accountLine;
    private View btn_delete;

    private ImAccountManager accountManager;
    private ImAccount chatAccount;
    private String chatVoip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_chat_setting);
        chatVoip = getIntent().getStringExtra("voip");
        // Without a voip there is no chat to configure, so the screen closes before any view is
        // wired.
        if(chatVoip == null || chatVoip.isEmpty()){
            finish();
        }else{
            v_deleteFriendLine = findViewById(R.id.chat_setting_delete_friend_line);
            tv_name = (TextView)findViewById(R.id.chat_setting_name);
            iv_head = (ImageView) findViewById(R.id.chat_setting_head);
            v_accountLine = findViewById(R.id.group_info_name_layout);
            v_accountLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkUtils.openAccountCard(AccountChatSettingActivity.this, chatVoip);
                }
            });
            btn_delete = findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirm(getString(R.string.tips_delete_friend), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteFriend().execute();
                        }
                    });
                }
            });
            // 初始化基础控件
            init();
            // 初始化数据
            accountManager = ImAccountManager.getInstance();
            // The returned value fills the header right away below; when the listener fires, it
            // replaces chatAccount and redraws.
            chatAccount = accountManager.getAccountFromCache(chatVoip, new onLoadAccountListener() {
                @Override
                public void onLoad(ImAccount account) {
                    chatAccount = account;
                    setupAccount();
                }
            });
            // The delete row is shown only when the account is currently a friend.
            isFriend = accountManager.checkFriend(chatVoip);
            if(isFriend){
                v_deleteFriendLine.setVisibility(View.VISIBLE);
            }else{
                v_deleteFriendLine.setVisibility(View.GONE);
            }
            setupAccount();
        }
    }

    /**
     * Expects chatAccount to be set, either from the cache or from the load listener.
     */
    private void setupAccount(){
        tv_name.setText(chatAccount.getName());
        ImageLoader.getInstance().displayImage(chatAccount.getHead150(), iv_head, ImageLoadUtils.getUserOpt());
    }

    @Override
    public String getChatVoip() {
        return chatVoip;
    }

    @Override
    public void init() {
        super.init(chatVoip);
    }

    @Override
    public int getChatType() {
        return IChatObject.CHATTYPE_ACCOUNT;
    }


    /**
     * Deletes the friendship by the account's key id off the main thread, showing progress around
     * the call.
     */
    class DeleteFriend extends AsyncTask<Void, Void, ResultEx> {

        public DeleteFriend(){
        }
        @Override
        protected void onPreExecute() {
            showProgress(true);
        }
        @Override
        protected ResultEx doInBackground(Void... params) {
            ResultEx result;
            result = ImAccountManager.getInstance().deleteFriend(chatAccount.getKeyId());
            return result;
        }
        @Override
        protected void onPostExecute(ResultEx result) {
            showProgress(false);
            // On a failed result nothing further happens here and the screen stays open;
            // checkResult decides what counts as success.
            if (checkResult(result)) {
                showToast(R.string.tips_delete_friend_success);
                // Opens the main screen and finishes, since this chat's settings no longer apply
                // after the friend is removed.
                LinkUtils.openMain(AccountChatSettingActivity.this);
                finish();
            }
        }
    }
}
