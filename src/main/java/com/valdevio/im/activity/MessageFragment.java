/*
 * Shows the cached IM session list in a ListView and lets the user open a session, delete it or
 * pin it to the top. onActivityCreated reads the sessions from ImSessionManager's cache, sorts
 * them, binds them through SessionListAdapter and registers for the session-change broadcast.
 * onReceiveBroadcast repeats that read-and-sort and pushes the new list into the same adapter. A
 * tap hands the session to MessageActionUtils. A long press opens a two-entry menu; each choice
 * runs off the UI thread, and the pin toggle is saved through SettingManager and rolled back if
 * the save fails.
 */
package com.valdevio.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.adapter.SessionListAdapter;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.manager.SettingManager;
import com.valdevio.im.dataFramework.model.ChatSetting;
import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.list.ImSessionList;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.util.MessageActionUtils;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;

public class MessageFragment extends ImFragmentBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    /**
     * Keys of the long-press menu entries; the menu handler matches the chosen KeyValueItem's key
     * against these, not its position's label.
     */
    public static final String MENU_KEY_MESSAGE_ONTOP = "message_ontop";
    public static final String MENU_KEY_MESSAGE_DELETE = "delete_message";


    private ListView lv_message;                //消息列表控件
    private SessionListAdapter sessionListAdapter;
    /**
     * Set in onActivityCreated and then shared by the broadcast handler and the background menu
     * tasks, so it is null before that callback.
     */
    private ImSessionManager sessionManager;

    public MessageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        this.lv_message = (ListView)view.findViewById(R.id.message_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because lv_message must already be bound before
        // the adapter and listeners are attached to it.
        this.sessionManager = ImSessionManager.getInstance();
        ImSessionList list = this.sessionManager.getSessionListFromCache();
        list.sort();
        this.sessionListAdapter = new SessionListAdapter(getActivity(), list);
        this.lv_message.setAdapter(this.sessionListAdapter);
        this.lv_message.setOnItemClickListener(this);
        this.lv_message.setOnItemLongClickListener(this);

        // Only this action is registered, but onReceiveBroadcast still checks it before acting.
        registerReceiver(new String[]{"com.valdevio.im.INTENT_SESSION_CHANGE"});
    }

    @Override
    protected void onReceiveBroadcast(Intent intent) {
        if("com.valdevio.im.INTENT_SESSION_CHANGE".equals(intent.getAction())){
            // Re-reads and re-sorts the whole cached list instead of patching single rows, then
            // hands it to the existing adapter.
            ImSessionList list = this.sessionManager.getSessionListFromCache();
            list.sort();
            this.sessionListAdapter.updateList(list);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImSession item = this.sessionListAdapter.getItem(position);
        MessageActionUtils.action(getActivity(), item);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item shows no menu, but the method still returns true.
        final ImSession item= this.sessionListAdapter.getItem(position);
        if(item != null){
            String ontopMenu;
            // The first entry's label reflects the current state: a pinned session offers cancel,
            // an unpinned one offers pin.
            if(item.isTop()){
                ontopMenu = getString(R.string.title_chat_setting_cancelontop);
            }
            else{
                ontopMenu = getString(R.string.title_chat_setting_chatattop);
            }

            final ArrayList<KeyValueItem> longClickMenuItems = new ArrayList<KeyValueItem>();
            longClickMenuItems.add(new KeyValueItem(MENU_KEY_MESSAGE_ONTOP, ontopMenu));
            longClickMenuItems.add(new KeyValueItem(MENU_KEY_MESSAGE_DELETE, getString(R.string.menu_delete_message)));

            new DialogEx.SelectBuilder(getActivity())
                    .setTitle(getString(R.string.dialog_title_tips))
                    .setItems(longClickMenuItems, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The menu position indexes the same list that was given to setItems,
                            // so the two must stay in the same order.
                            KeyValueItem selectItem = longClickMenuItems.get(position);
                            if (MENU_KEY_MESSAGE_DELETE.equals(selectItem.getKey())) {
                                //删除
                                getImApplication().runOnNoUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Deletes by the session's account id on a non-UI thread;
                                        // this handler does not touch the adapter itself.
                                        sessionManager.deleteSession(item.getAccountId());

                                    }
                                });

                            } else if (MENU_KEY_MESSAGE_ONTOP.equals(selectItem.getKey())) {
                                //置顶 取消置顶
                                getImApplication().runOnNoUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Flips the in-memory flag first so the setting saved
                                        // below carries the new value, e.g. a pinned session
                                        // (true) is saved as false.
                                        item.setTop(!item.isTop());
                                        SettingManager sm = SettingManager.getInstance();
                                        ChatSetting chatSetting = sm.getChatSettingItem(item.getAccountId());
                                        chatSetting.setOnTop(item.isTop());
                                        ResultEx result = sm.save(chatSetting);
                                        // A null result is treated the same as a failed save.
                                        if(result != null && result.isSuccess()){
                                            // On success the flipped session is passed to
                                            // updateSession with ADDCOUNT_TYPE_NO_ADD and false.
                                            sessionManager.updateSession(item,ImSessionManager.ADDCOUNT_TYPE_NO_ADD,false);
                                        }
                                        else{
                                            // Flipping again restores both the session and the
                                            // setting object to their value before the tap, then
                                            // the failure toast is shown.
                                            item.setTop(!item.isTop());
                                            chatSetting.setOnTop(item.isTop());
                                            showToast(getString(R.string.tips_save_setting_fail));
                                        }
                                    }
                                });
                            }

                        }
                    })
                    .create().show();
        }



        // Returning true consumes the long press, so onItemClick is not also fired for the same
        // gesture.
        return true;
    }

}
