/*
 * Base screen for a chat's settings: check boxes for muting notifications, pinning to top and
 * showing names on avatars, plus actions to open or delete the history. Subclasses supply the
 * chat's voip and type. init loads the stored setting, and setupChatSetting binds it to the check
 * boxes. Each toggle clones the working copy newChatSetting, changes one flag and saves it in an
 * ActionWorkTask. On success chatSetting takes the saved copy; on failure the boxes are reset from
 * chatSetting. Results reach the caller through returnIntent, set as RESULT_OK with a refresh or
 * settingchange flag.
 */
package com.valdevio.im.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.manager.SettingManager;
import com.valdevio.im.dataFramework.model.ChatSetting;
import com.rj.framework.structs.ResultEx;

/**
 * 聊天记录设置界面
 */
public abstract  class ChatSettingActivity extends ChatActivityBase implements View.OnClickListener {

    protected SettingManager settingManager;
    /**
     * Working copy edited by the check boxes; it is the same object as chatSetting until the first
     * toggle clones it.
     */
    protected ChatSetting newChatSetting;
    /**
     * Last setting known to be stored; the check boxes are reset from it when a save fails.
     */
    protected ChatSetting chatSetting;
    /**
     * One intent is reused for every result, so the refresh and settingchange flags add up across
     * actions.
     */
    private Intent returnIntent;

    private CheckBox chk_ontop; //置顶
    private CheckBox chk_unshow; //屏蔽通知
    private CheckBox chk_showname; //头像上显示名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init uses settingManager, so init must not run before this assignment.
        settingManager= SettingManager.getInstance();

        returnIntent=new Intent();
    }

    public abstract String getChatVoip();

    public abstract int getChatType();

    public void init(String targerId) {
        super.init();

        settingManager.getChatSettingItem(getChatVoip(),new SettingManager.OnLoadSettingListent(){
            @Override
            public void onLoadSetting(final ChatSetting setting) {
                // The setting is read off the UI thread; the check boxes are set up on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatSetting=setting;
                        setupChatSetting();
                    }
                });
            }
        });
    }

    public void setupChatSetting(){
        // Both fields point to one object here; the listeners clone before changing anything so
        // chatSetting keeps the stored values.
        newChatSetting=chatSetting;
        chk_unshow=(CheckBox)findViewById(R.id.group_chat_setting_unshow);
        if (chk_unshow!=null){
            // The listener is detached before setChecked so that restoring the stored value does
            // not start a save.
            chk_unshow.setOnCheckedChangeListener(null);
            chk_unshow.setChecked(chatSetting.isNoTips());
            chk_unshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Cloning the latest working copy carries earlier unsaved changes into this
                    // save.
                    newChatSetting=newChatSetting.clone();
                    newChatSetting.setNoTips(isChecked);
                    new ActionWorkTask(ActionWorkTask.ACTION_SETTING_SAVE).execute();
                }
            });
        }

        chk_ontop=(CheckBox)findViewById(R.id.group_chat_setting_attop);
        if (chk_ontop!=null){
            chk_ontop.setOnCheckedChangeListener(null);
            chk_ontop.setChecked(chatSetting.isOnTop());
            chk_ontop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    newChatSetting=newChatSetting.clone();
                    newChatSetting.setOnTop(isChecked);
                    // Pin changes use the save-and-pin action so the session's pinned state is
                    // updated too.
                    new ActionWorkTask(ActionWorkTask.ACTION_SETTING_SAVE_ONTOP).execute();
                }
            });
        }

        chk_showname=(CheckBox)findViewById(R.id.group_chat_setting_showname);
        if (chk_showname!=null){
            chk_showname.setOnCheckedChangeListener(null);
            chk_showname.setChecked(chatSetting.isShowName());
            chk_showname.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    newChatSetting=newChatSetting.clone();
                    newChatSetting.setShowName(isChecked);
                    new ActionWorkTask(ActionWorkTask.ACTION_SETTING_SAVE).execute();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.chat_setting_history://聊天记录
                // The history screen receives the chat's voip and type under the chatmember and
                // chattype keys.
                Intent intent = new Intent(ChatSettingActivity.this,HistoryMessagesActivity.class);
                intent.putExtra("chatmember",getChatVoip());
                intent.putExtra("chattype",getChatType());
                startActivity(intent);
                break;
            case R.id.chat_setting_delete_history://删除聊天记录
                // Deletion starts only after the user confirms in the dialog.
                showConfirm(getString(R.string.tips_chat_setting_delete_history_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ActionWorkTask(ActionWorkTask.ACTION_HISTORY_DELETE).execute();
                    }
                });
                break;
        }
    }

    /**后台任务*/
    class ActionWorkTask extends AsyncTask<Object,Void, ResultEx> {

        private int action=0;
        /**
         * These are the actions passed to the constructor: 0 deletes history, 1 saves, 2 saves
         * and updates the pinned state.
         */
        private static final int ACTION_HISTORY_DELETE=0;
        private static final int ACTION_SETTING_SAVE=1;
        private static final int ACTION_SETTING_SAVE_ONTOP=2;

        /**
         * @param action 0:删除聊天记录
         */
        public ActionWorkTask(int action) {
            this.action=action;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ResultEx doInBackground(Object... params) {
            ResultEx result=new ResultEx();
            if (action==ACTION_HISTORY_DELETE){
                // The chat's voip is used as the session id, and success is set unconditionally
                // after the call.
                ImChatMessageManager.getInstance().deleteBySessionId(getChatVoip());
                result.setSuccess(true);
            }else if (action==ACTION_SETTING_SAVE){
                // The target id is set just before saving so the stored setting belongs to this
                // chat.
                newChatSetting.setTargerId(getChatVoip());
                result=settingManager.save(newChatSetting);
            }else if (action==ACTION_SETTING_SAVE_ONTOP){
                newChatSetting.setTargerId(getChatVoip());
                result=settingManager.save(newChatSetting);
                // The session is pinned or unpinned only after the setting saved successfully, so
                // a failed save changes neither.
                if(result!=null&&result.isSuccess()){
                    ImSessionManager.getInstance().setSessionOnTop(getChatVoip(), newChatSetting.isOnTop());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultEx result) {
            if (action==ACTION_HISTORY_DELETE){
                if (result!=null&&result.isSuccess()){
                    // onPostExecute runs on the UI thread, so setResult and the toast are called
                    // there.
                    returnIntent.putExtra("refresh",true);
                    setResult(RESULT_OK,returnIntent);
                    showToast(getString(R.string.tips_chat_setting_delete_history_succeed) );
                }else{
                    showToast(getString(R.string.tips_chat_setting_delete_history_fail));
                }

            }else{
                if (result!=null&&result.isSuccess()) {
                    // The saved copy becomes the state that a later failed save resets to.
                    chatSetting = newChatSetting;
                    // Only ACTION_SETTING_SAVE sets settingchange; a successful pin change updates
                    // chatSetting but adds no result flag.
                    if (action==ACTION_SETTING_SAVE){
                        returnIntent.putExtra("settingchange",true);
                        setResult(RESULT_OK,returnIntent);
                    }
                }else{
                    // chatSetting still holds the last saved values, so this puts the boxes back
                    // with listeners detached and starts no new save.
                    setupChatSetting();
                    showToast(getString(R.string.tips_save_setting_fail));
                }
            }
        }
    }

}
