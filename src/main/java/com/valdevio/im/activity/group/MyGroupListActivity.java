/*
 * Shows groups from getMyGroupObservable in a name-sorted list with a letter sidebar, opens a
 * group chat on tap, and opens group creation from the top bar button. init loads the list once
 * with the update flag set. A receiver registered in init and removed in onDestroy reloads the
 * list with the flag cleared whenever a com.valdevio.im.INTENT_GROUP_CHANGE broadcast arrives.
 * Each load builds a new adapter and hands it to both the list and the sidebar.
 */
package com.valdevio.im.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.adapter.GroupListLetterAdapter;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.list.ImGroupList;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.sideBar.LetterSideBarView;

import rx.functions.Action1;

/**
 * 群列表
 */
public class MyGroupListActivity extends ChatActivityBase implements AdapterView.OnItemClickListener {
    private LetterSideBarView sidebar;
    private ListView lv_group_list;
    private GroupListLetterAdapter adapter;

    private boolean newData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mygroup_list);
        // init must run after the layout is set, because it looks up the sidebar and list views by
        // id.
        init();
    }


    @Override
    public void init() {
        super.init();
        this.sidebar = (LetterSideBarView)findViewById(R.id.group_sidebar);
        this.lv_group_list = (ListView)findViewById(R.id.group_list);
        this.lv_group_list.setOnItemClickListener(this);
        // adapter is still null at this point; the sidebar gets a real adapter only when the
        // setupData callback runs.
        this.sidebar.setAdapter(adapter);
        this.sidebar.setAdapterView(lv_group_list);
        setupData(true);

        //注册接收事件
        IntentFilter filter = new IntentFilter("com.valdevio.im.INTENT_GROUP_CHANGE");
        BroadcastHelper.registerReceiver(this, msgReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(this, msgReceiver);
    }

    @Override
    public void onTopbarBtnClick(int id) {
        LinkUtils.openCreateGroup(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImGroup item = adapter.getItem(position);

        // The chat is opened by the group's voip, not its keyId.
        LinkUtils.openGroupChat(this, item.getVoip());
    }

    private void setupData(boolean updateFromService) {
        ImGroupManager.getInstance().getMyGroupObservable(updateFromService).subscribe(new Action1<ImGroupList>() {
            @Override
            public void call(ImGroupList imGroups) {
                // A null list leaves the previous adapter in place, so the screen keeps showing
                // the last groups that were loaded.
                if (imGroups != null) {
                    imGroups.sortByName();
                    adapter = new GroupListLetterAdapter(MyGroupListActivity.this, imGroups);
                    lv_group_list.setAdapter(adapter);
                    sidebar.setAdapter(adapter);
                }
            }
        });
    }
    /**
     * Every group change broadcast reloads without the service update flag; any other action is
     * ignored.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.valdevio.im.INTENT_GROUP_CHANGE".equals(intent.getAction())) {
                setupData(false);
            }
        }
    };
}
