/*
 * Lists incoming friend requests and lets the user accept, open or delete them. init builds the
 * list with an empty adapter, registers a receiver for the add-friend-record change action and
 * starts the first load. Each later change broadcast reloads the whole list. Work runs through
 * asyncWork with one of three action codes: doInBackground does the load, accept or delete and
 * puts the list or record in the result tag, and onPostExecute applies it to the adapter.
 */
package com.valdevio.im.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.adapter.NewFriendAdapter;
import com.valdevio.im.dataFramework.manager.AddFriendRecordManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.AddFriendRecord;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.list.AddFriendRecordList;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友管理
 */
public class NewFriendManagerActivity extends ChatActivityBase implements View.OnClickListener, NewFriendAdapter.OnActionListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    //加载数据 action
    private static final int ACTION_LOADDATA = 0;
    //加好友
    private static final int ACTION_ADDFRIEND = 1;

    //删除好友请求
    private static final int ACTION_DELETE_ADDFRIEND = 2;


    //删除好友
    public static final String MENU_KEY_DELETEFRIEND = "delete_friend";

    /**
     * Header above the list, hidden until a load returns a non-empty list.
     */
    private TextView tv_newFriendTitile;

    private ListView lv_newFriends;

    private NewFriendAdapter adapter;

    /**
     * Registered in init and unregistered in onDestroy, so broadcasts trigger reloads only while
     * this screen exists.
     */
    private MessageBroadcaseReceiver msgReceiver;


    /**
     * Options shown on long press. It currently holds the single delete entry, and the handler
     * matches entries by key.
     */
    private List<KeyValueItem> longClickMenuItems;



    /**
     * 消息广播接收器
     */
    private class MessageBroadcaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any change to the stored add-friend records reloads the full list instead of
            // patching single rows.
            if ("com.valdevio.im.INTENT_ADDFRIENDRECORD_CHANGE".equals(intent.getAction())) {
                asyncWork(ACTION_LOADDATA);
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend_manager);
        init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(msgReceiver!=null)
        {
            BroadcastHelper.unregisterReceiver(this, msgReceiver);
        }

    }


    public void init()
    {
        super.init();

        tv_newFriendTitile = (TextView)findViewById(R.id.new_friend_title);
        lv_newFriends = (ListView) findViewById(R.id.new_friend_list);

        // The adapter starts empty and is filled by the first ACTION_LOADDATA result started at
        // the end of init.
        adapter = new NewFriendAdapter(this, new AddFriendRecordList() );
        adapter.setOnActionListener(this);
        lv_newFriends.setAdapter(adapter);
        lv_newFriends.setOnItemClickListener(this);
        lv_newFriends.setOnItemLongClickListener(this);

        tv_newFriendTitile.setVisibility(View.GONE);


        //长按menu
        longClickMenuItems = new ArrayList<>();

        //删除朋友
        longClickMenuItems.add(new KeyValueItem(MENU_KEY_DELETEFRIEND, getString(R.string.menu_delete_frient)));


        IntentFilter intentFilter = new IntentFilter("com.valdevio.im.INTENT_ADDFRIENDRECORD_CHANGE");
        if (msgReceiver == null) {
            msgReceiver = new MessageBroadcaseReceiver();
        }
        BroadcastHelper.registerReceiver(this, msgReceiver,
                intentFilter);




        // The first load starts only after the adapter and receiver exist, so its result always
        // has an adapter to fill.
        asyncWork(ACTION_LOADDATA);
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch(id)
        {

        }
    }


    @Override
    public void onTopbarBtnClick(int key)
    {
        // Every top bar key opens friend search, because the key is not checked.
        Intent intent = new Intent(this, FriendSearchResultActivity.class);
        startActivity(intent);
    }


    @Override
    protected ResultEx doInBackground(int action, Object... params)
    {
        // Each action returns a ResultEx whose tag carries what onPostExecute needs: the loaded
        // list, or the record that was accepted or deleted. A load is marked successful only when
        // the manager returns a list.
        ResultEx result = new ResultEx();
        if(action==ACTION_LOADDATA)
        {
            AddFriendRecordList list = AddFriendRecordManager.getInstance().getMyList();
            if(list!=null)
            {
                result.setSuccess(true);
                result.setTag(list);
            }
        }
        else if(action==ACTION_ADDFRIEND)
        {
            AddFriendRecord record = (AddFriendRecord) params[0];
            // Accepting replaces the fresh result with the server's answer, built from the sender
            // id, the record's key id and an empty third argument.
            result = ImAccountManager.getInstance().passAddFriend(record.getSenderId(), record.getKeyId(), "");
            result.setTag(record);
        }
        //删除好友请求
        else if (action==ACTION_DELETE_ADDFRIEND)
        {
            AddFriendRecord record = (AddFriendRecord) params[0];
            // Success is whatever the manager's delete reports for this record's key id.
            result.setSuccess(AddFriendRecordManager.getInstance().delete(record.getKeyId()));
            result.setTag(record);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result)
    {
        super.onPostExecute(action, result);

        if (action == ACTION_LOADDATA) {
            if (result != null && result.isSuccess()) {
                AddFriendRecordList list = (AddFriendRecordList) result.getTag();
                // The loaded list replaces all rows, and the title shows only when it is not empty.
                tv_newFriendTitile.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                adapter.clear();
                adapter.addAll(list);

            }
        }else if(action==ACTION_ADDFRIEND)
        {
            // The tag holds the same object that was passed to onAction. It is marked as passed
            // and the list is redrawn, so the row updates without a reload.
            if(checkResult(result))
            {
                AddFriendRecord record = (AddFriendRecord)result.getTag();
                record.setStatus(AddFriendRecord.STATUS_PASS);
                adapter.notifyDataSetChanged();
            }
        }
        else if (action==ACTION_DELETE_ADDFRIEND){
                // The row is removed only after the delete succeeds, so a failed delete leaves it
                // in place.
                if (result.isSuccess()){
                AddFriendRecord record = (AddFriendRecord)result.getTag();
                adapter.remove(record);
            }
        }
    }


    @Override
    public void onAction(AddFriendRecord item)
    {
        asyncWork(ACTION_ADDFRIEND, item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        AddFriendRecord record = adapter.getItem(position);
        // Pending or ignored requests open the handling screen with the sender, message and key id
        // so they can be answered. Any other status, such as passed, opens the sender's account
        // card.
        if(record.getStatus()==AddFriendRecord.STATUS_UNDO||record.getStatus()==AddFriendRecord.STATUS_IGNORE)
        {
            LinkUtils.openAddFriendHandle(this, record.getSenderId(), record.getMessage(), record.getKeyId());
        }
        else
        {
            LinkUtils.openAccountCard(this, record.getSenderId());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item shows no menu. Returning true marks the long press as handled, so no item
        // click follows it.
        final AddFriendRecord item = adapter.getItem(position);
        if (item != null) {

            new DialogEx.SelectBuilder(this)
                    .setTitle(getString(R.string.dialog_title_tips))
                    .setItems(longClickMenuItems, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The chosen entry is matched by its key. A confirmation must be
                            // accepted before the long-pressed record is deleted in the
                            // background.
                            if (NewFriendManagerActivity.MENU_KEY_DELETEFRIEND.equals(longClickMenuItems.get(position).getKey())) {
                                showConfirm(getString(R.string.tips_delete_friend), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        asyncWork(ACTION_DELETE_ADDFRIEND, item);
                                    }
                                });
                            }
                        }
                    })
                    .create().show();


        }
        return true;
    }




}
