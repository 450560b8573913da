/*
 * Lists a conversation's pinned ("top") messages and loads older pages when the user pulls at the
 * top of the list. init reads whether to start with unread items, sets up the list and adapter,
 * and starts either ACTION_LOADUNREAD or ACTION_BEFORT. doInBackground uses the first or last
 * adapter item's time as the cursor for ChatMessageManager and sorts every list it returns by
 * time. onPostExecute appends results itself only for the unread action.
 */
package com.valdevio.im.activity.chat;

import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.adapter.ChatMessageAdapter;
import com.valdevio.im.dataFramework.model.IChatObject;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.list.IMChatMessageList;
import com.valdevio.im.widget.refreshList.DropDownListView;
import com.rj.framework.structs.ResultEx;

/**
 * 顶置消息
 */
public class TobMessageHistoryActivity extends ChatBaseActivity {
    
    /**
     * Action code for the unread load, passed to asyncWork and checked in doInBackground and
     * onPostExecute.
     */
    public static final int ACTION_LOADUNREAD = 3;

    /**是否查询未读*/
    public static final String PARAME_LOAD_UNREAD = "loadunread";
    /**
     * Read from the PARAME_LOAD_UNREAD extra in init and false when that extra is absent. It
     * decides which first load init starts.
     */
    private boolean loadUnread = false;
    
    @Override
    protected void setupContentView() {
        setContentView(R.layout.activity_default_list_drlist);
    }

    @Override
    public void init() {
        super.init();

        loadUnread = this.getIntent().getBooleanExtra(PARAME_LOAD_UNREAD, false);
        tb_bopbar.setTitle(R.string.title_activity_top_message_history);
        
        lv_list = (DropDownListView) findViewById(R.id.list);
        IMChatMessageList list = new IMChatMessageList();
        
        lv_list.setBackgroundResource(R.color.bg_list);
        
        lv_list.setDivider(null);
        lv_list.setDividerHeight(0);

        /**打开顶置消息只有向上更多*/
        lv_list.setOnTopStyle(true);
        lv_list.setOnTopListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If asyncWork does not start, onTopFail resets the list's top loading state right
                // away.
                if (!asyncWork(ACTION_BEFORT)) {
                    lv_list.onTopFail();
                }
            }
        });

        adapter = new ChatMessageAdapter(this, currentAccount, toChatAccount, list);
        // The chat setting is passed to the adapter only when one exists.
        if (chatSetting != null) {
            adapter.setChatSetting(chatSetting);
        }
        lv_list.setAdapter(adapter);
        
        if (loadUnread) {
            asyncWork(ACTION_LOADUNREAD);
        } else {
            asyncWork(ACTION_BEFORT);
        }
    }

    @Override
    protected void onChatObjectChange(IChatObject account) {

    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        // This override appends only unread results; other actions get no handling here beyond the
        // super call.
        if (action == ACTION_LOADUNREAD && result.isSuccess()) {
            IMChatMessageList list = (IMChatMessageList) result.getTag();
            adapter.addItems(list);
        }
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        IMChatMessageList list = null;
        if (action == ACTION_BEFORT) {
            // The cursor stays 0 when there is no adapter or no first item yet, so the first page
            // asks for messages before time 0.
            long time = 0;
            if (adapter != null) {
                //获取最前面的时间
                IMChatMessage message = adapter.getFristItem();
                if (message != null) {
                    time = message.getMessageDate().getTime();
                }
            }
            // Asks for at most pageSize pinned messages of this conversation older than the first
            // item shown.
            list = chatMessageManager.getTopMessageBefore(time, toChatAccount.getVoip(), pageSize);
        } else if (action == ACTION_AFTER) {
            // Mirrors the case above, with the last item's time as the cursor and 0 when the list
            // is empty.
            long time = 0;
            if (adapter != null) {
                //获取最后面的时间
                IMChatMessage message = adapter.getLastItem();
                if (message != null) {
                    time = message.getMessageDate().getTime();
                }
            }
            list = chatMessageManager.getTopMessageAfter(time, toChatAccount.getVoip(), pageSize);
        } else if (action == ACTION_LOADUNREAD) {
            list = chatMessageManager.getUnreadTopMessage(toChatAccount.getVoip());
            if (list != null) {
                // All pinned messages of this conversation are cleared only after the unread fetch
                // returned a list; a null fetch clears nothing.
                chatMessageManager.clearTopMessageAll(toChatAccount.getVoip());
            }
        }
        // A null list from any action, or from an unknown action, leaves the result unsuccessful.
        if (list != null) {
            if (list != null) {
                list.sortByTime();
            }
            result.setSuccess(true);
            result.setTag(list);            
        }

        return result;
    }
}
