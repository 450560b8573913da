/*
 * Sends a friend request to a target account or rejects one from it, chosen by the mode extra.
 * initData reads the intent extras. If no account object was passed, it resolves one by voip from
 * the account manager's cache, and it finishes the screen if neither is present. setupView pushes
 * the current target into the user row and runs again when the cache listener delivers the
 * account. A click on the post button or the top-bar button starts asyncWork, whose doInBackground
 * calls addFriend or rejectAddFriend with the edited message; onPostExecute closes with RESULT_OK
 * once checkResult accepts the result.
 */
package com.valdevio.im.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.util.onLoadAccountListener;
import com.valdevio.im.widget.lineWidget.UserLineView;
import com.valdevio.im.widget.topBar.TopBarView;
import com.rj.framework.structs.ResultEx;

public class AddFriendHandleActivity extends ImActivityWidthTopBase implements View.OnClickListener {

    public static final String PARAME_KEY_KEYID = "keyid";
    public static final String PARAME_KEY_ACCOUNT = "account";
    public static final String PARAME_KEY_MODE = "mode";
    public static final String PARAME_KEY_VOIP = "voip";
    public static final String PARAME_KEY_ADDTYPE = "addType";

    /**
     * MODE_ADD is also what mode falls back to when the intent has no mode extra.
     */
    public static final int MODE_ADD = 0;
    public static final int MODE_REJECT = 1;

    private TextView tv_tips_message;
    private EditText et_send_content;
    private UserLineView ulv_user;
    private Button btn_post;

    private ImAccountManager accountManager;
    /**
     * keyid is only sent on reject, as the second argument of rejectAddFriend, while addType is
     * only sent on add.
     */
    private String keyid;
    private String addType;
    private ImAccount targetAccount;
    private int mode = MODE_ADD;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_handle2);
        initData();
    }

    @Override
    protected void setupTopar(TopBarView topBar) {
        super.setupTopar(topBar);
        topBar.setTitle(R.string.title_activity_add_friend_handle);
    }

    public void initData() {
        accountManager = ImAccountManager.getInstance();
        tv_tips_message = (TextView) findViewById(R.id.addfriend_handle_msg);
        et_send_content = (EditText) findViewById(R.id.addfriend_handle_content);
        ulv_user = (UserLineView) findViewById(R.id.ulv_user);
        btn_post = (Button) findViewById(R.id.btn_post);
        btn_post.setOnClickListener(this);

        keyid = getIntent().getStringExtra(PARAME_KEY_KEYID);
        targetAccount = (ImAccount) getIntent().getSerializableExtra(PARAME_KEY_ACCOUNT);
        mode = getIntent().getIntExtra(PARAME_KEY_MODE, MODE_ADD);
        addType = getIntent().getStringExtra(PARAME_KEY_ADDTYPE);
        if (targetAccount == null) {
            String voip = getIntent().getStringExtra(PARAME_KEY_VOIP);
            if (voip == null || voip.isEmpty()) {
                // With neither an account nor a voip there is nothing to act on, and the return
                // skips the rest of setup on a screen that is already finishing.
                finish();
                return;
            } else {
                // getAccountFromCache returns whatever it has now, possibly null, and the listener
                // replaces targetAccount later and refreshes the row; the click handlers ignore
                // taps while the target is still null.
                targetAccount = ImAccountManager.getInstance().getAccountFromCache(voip, new onLoadAccountListener() {
                    @Override
                    public void onLoad(ImAccount account) {
                        targetAccount = account;
                        setupView();
                    }
                });
                setupView();
            }
        }
        if (mode == MODE_ADD) {
            tv_tips_message.setText(R.string.tips_friend_add);

            // The default request text is built from the current user's show name, and the cursor
            // is moved to its end so typing appends to it.
            et_send_content.setText(getString(R.string.tips_friend_add_default_msg, getImApplication().getCurrentAccount().getShowName()));
            et_send_content.setSelection(et_send_content.getText().length());
        } else {
            // In reject mode only the button text changes, because the default message is only
            // filled in for adds.
            btn_post.setText(R.string.tips_friend_reject);
        }
        // For the voip branch this repeats the setupView call made just above.
        setupView();
    }

    private void setupView() {
        ulv_user.setUser(targetAccount);
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result;
        // targetAccount is non-null here because both click paths check it before calling
        // asyncWork.
        if (mode == MODE_ADD) {
            result = accountManager.addFriend(targetAccount.getKeyId(), et_send_content.getText().toString(), addType);
        } else {
            result = accountManager.rejectAddFriend(targetAccount.getKeyId(), keyid, et_send_content.getText().toString());
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // Only a result accepted by checkResult closes the screen and hands RESULT_OK back to the
        // caller; otherwise the screen stays open and the user can tap again.
        if (checkResult(result)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        // Taps are dropped until the account has loaded from the cache.
        if (targetAccount == null) {
            return;
        }
        asyncWork();
    }

    @Override
    public void onClick(View view) {
        if (targetAccount == null) {
            return;
        }
        asyncWork();
    }

}
