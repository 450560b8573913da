/*
 * Shows stored chat history around one message passed in the intent, with loading at both ends of
 * the list. init runs the base init first, then builds the list with the passed message as its
 * only row. Unless the loaddata extra is false, it then starts ACTION_MESSAGE work. That work
 * collects the message and up to a page of newer ones, topping up with older ones when short, and
 * onPostExecute replaces the adapter contents and sets the list's more-flags. Top and bottom pulls
 * reuse the base class's ACTION_BEFORT and ACTION_AFTER paging.
 */
package com.valdevio.im.activity.chat;

import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.adapter.ChatMessageAdapter;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.list.IMChatMessageList;
import com.valdevio.im.widget.refreshList.DropDownListView;
import com.rj.framework.structs.ResultEx;

/**
 * 查看聊天记录内容
 * */
public class ChatHistoryActivity extends ChatBaseActivity{

    public static final String PARAME_KEY_MESSAGE="message";
    public static final String PARAME_KEY_LOADDATA="loaddata";
    /**
     * Differs from ACTION_BEFORT (0) and ACTION_AFTER (1), so doInBackground can handle it here
     * and pass the others to the base class.
     */
    public static final int ACTION_MESSAGE=3;

    private boolean isLoadData=true;

    @Override
    protected void setupContentView() {
        setContentView(R.layout.activity_default_list_drlist);
    }

    @Override
    public void init() {
        super.init();

        isLoadData=getIntent().getBooleanExtra(ChatHistoryActivity.PARAME_KEY_LOADDATA,true);

        lv_list= (DropDownListView) findViewById(R.id.list);
        lv_list.setOnTopStyle(true);
        lv_list.setDivider(null);
        lv_list.setOnTopListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When asyncWork returns false, the top indicator is put into its failed state.
                if (!asyncWork(ACTION_BEFORT)) {
                    lv_list.onTopFail();
                }
            }
        });
        lv_list.setOnBottomStyle(true);
        lv_list.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!asyncWork(ACTION_AFTER)) {
                    lv_list.onBottomFail();
                }
            }
        });

        // The list starts with only the passed message, if any, so it shows before the page loads
        // and its date becomes the ACTION_MESSAGE anchor.
        IMChatMessageList messages=new IMChatMessageList();
        IMChatMessage message=(IMChatMessage)getIntent().getSerializableExtra(ChatHistoryActivity.PARAME_KEY_MESSAGE);
        if (message!=null){
            messages.add(message);
        }
        lv_list.setBackgroundResource(R.color.bg_list);
        lv_list.setDivider(null);
        lv_list.setDividerHeight(0);
        // Built after super.init, so toChatAccount is already set; later partner changes reach
        // this adapter through onChatObjectChange.
        adapter = new ChatMessageAdapter(ChatHistoryActivity.this, currentAccount, toChatAccount, messages);

        lv_list.setAdapter(adapter);

        if (isLoadData){
            asyncWork(ACTION_MESSAGE);
        }
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result;
        if (action==ChatHistoryActivity.ACTION_MESSAGE){
            // Anchor is the adapter's first item, normally the passed message; with none, time
            // stays 0.
            long time = 0;
            IMChatMessage message=null;
            if (adapter!=null){
                message=adapter.getFristItem();
                if (message!=null){
                    time = message.getMessageDate().getTime();
                }
            }
            IMChatMessageList tempList=chatMessageManager.getMessageAfter(time,toChatAccount.getVoip(),pageSize);
            if (message!=null){
                // The anchor message goes into the page so it remains when the page replaces the
                // adapter contents.
                tempList.add(0,message);
            }
            if (tempList.size()<pageSize){
                //不足一页时再向前拉取剩余的数据
                IMChatMessageList beforList= chatMessageManager.getMessageBefore(time,toChatAccount.getVoip(),pageSize-tempList.size());
                tempList.addAll(beforList);
            }
            result=new ResultEx();
            if (tempList != null) {
                if (tempList!=null)
                    tempList.sortByTime();
                result.setSuccess(true);
                result.setTag(tempList);
            }
        }else{
            result=super.doInBackground(action,params);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if (action==ChatHistoryActivity.ACTION_MESSAGE){
            IMChatMessageList messages=null;
            if (result.isSuccess()) {
                messages=(IMChatMessageList)result.getTag();
                if (messages!=null) {
                    // The page holds the passed message too, so it replaces the one shown meanwhile.
                    adapter.clear();
                    adapter.addItems(messages);
                }
            }
            // A short or missing page turns loading off at both ends; e.g. 13 rows against a page
            // size of 20. Only a full page calls setIsSetup(true) instead.
            if (messages == null || messages.size() == 0 || messages.size()<pageSize) {
                lv_list.setTopHasMore(false);
                lv_list.setHasMore(false);
            } else {
                lv_list.setIsSetup(true);
            }
            lv_list.setSecondPositionVisible();
        }
    }
}
