/*
 * Shows the discover screen as a list of five fixed menu entries, and a tap opens the activity for
 * an entry's key. The friend-posts entry gets a badge with the sender's icon while the current
 * account's stored NewPostMessage is unread. It is refreshed when the activity is created and when
 * a post-change or post-clear broadcast arrives. The receiver is registered in onActivityCreated
 * and removed in onDestroy. The async pipeline from FragmentBase is overridden so that a
 * background run fills the same badge from the newest notification in PostCache.
 */
package com.valdevio.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.account.AddFriendActivity;
import com.valdevio.im.activity.common.QRScanActivity;
import com.valdevio.im.activity.organization.OrganizationSearchResultActivity;
import com.valdevio.im.activity.organization.orgActivity.DiscoveryOrgActivityListActivity;
import com.valdevio.im.activity.postMessage.MyFriendPostListActivity;
import com.valdevio.im.adapter.DescoverMenuItem;
import com.valdevio.im.adapter.DiscoverListAdapter;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.NewPostMessage;
import com.valdevio.im.dataFramework.model.Notifys;
import com.valdevio.im.dataFramework.util.PostCache;
import com.valdevio.im.util.BroadcastHelper;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现Fragment
 */
public class DiscoverFragment2 extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener {
    private DiscoverListAdapter adapter;

    private ListView lv_lsit;
    private List<DescoverMenuItem> menus;

    /**
     * Keys double as list positions: setupNewPostMessage indexes menus by KEY_FRIEND_NEWS, which
     * works only while the items are added in key order 0 to 4.
     */
    private static final int KEY_ACTIVITY = 0;
    private static final int KEY_FRIEND_NEWS = 1;
    private static final int KEY_FRIEND = 2;
    private static final int KEY_ORG = 3;
    private static final int KEY_SCAN = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onActivityCreated.
        BroadcastHelper.unregisterReceiver(getActivity(),friendBroadcast);
    }

    /**
     * 检查未读消息
     */
    private void checkFindCount() {
        // getItem searches by key rather than position and returns null when no item has that key.
        DescoverMenuItem item = getItem(KEY_FRIEND_NEWS);
        int count = PostCache.getInstance().getNofitysList().size();
        if (count > 0) {
            try {
                // The last notification in the cache counts as the newest; its sender's account
                // supplies the badge image, and any exception leaves the item as it was.
                Notifys nofitys = PostCache.getInstance().getNofitysList().get(count - 1);
                if (nofitys != null && !nofitys.getFromId().isEmpty()) {
                    ImAccount account = ImAccountManager.getInstance().getAccount(nofitys.getFromId());
                    item.setShowMore(true);
                    item.setHead(account.getHead150());
                    item.setShowPoint(true);
                }
            } catch (Exception ex) {

            }
        }else{
            // With no notifications, the extra badge content is hidden.
            item.setShowMore(false);
        }
    }

    /**
     * 设置好友新消息
     */
    private void setupNewPostMessage(){
        // The stored new-post record is kept per account, so it is read for the current account
        // id.
        NewPostMessage message =  getImApplication().getSetting().getNewPostMessage(getImApplication().getCurrentAccountId());
        DescoverMenuItem item =menus.get(KEY_FRIEND_NEWS);
        // An unread message shows its small icon and a point; a read or missing one hides the
        // badge.
        if(message!=null&& !message.isReaded()){
            item.setShowMore(true);
            item.setHead(message.getSmallIcon());
            item.setShowPoint(true);
        }else{
            item.setShowMore(false);
        }
        // The item was changed in place, so the adapter is told to redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_discover2, container, false);
        lv_lsit = (ListView)result.findViewById(R.id.discover_list);
        lv_lsit.setOnItemClickListener(this);
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is rebuilt from scratch each time the host activity is created.
        menus = new ArrayList<>();
        menus.add(new DescoverMenuItem(KEY_ACTIVITY,R.drawable.icon_activity,getString(R.string.menu_activity)));
        menus.add(new DescoverMenuItem(KEY_FRIEND_NEWS,R.drawable.icon_friends,getString(R.string.menu_sharegroup)));
        menus.add(new DescoverMenuItem(KEY_FRIEND,R.drawable.icon_find_friend,getString(R.string.friend)));
        menus.add(new DescoverMenuItem(KEY_ORG,R.drawable.icon_org,getString(R.string.organization)));
        menus.add(new DescoverMenuItem(KEY_SCAN,R.drawable.icon_scan,getString(R.string.scan)));
        adapter = new DiscoverListAdapter(getActivity(),menus);
        adapter.setOneLine(true);
        lv_lsit.setAdapter(adapter);

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("friend_data_reciver");
        intentfilter.addAction("com.valdevio.im.INTENT_POST_CHANGE");
        intentfilter.addAction("com.valdevio.im.INTENT_POST_CLRET");
        // Of the registered actions, only post-change and post-clear trigger a refresh in
        // friendBroadcast, and it does not abort them.
        intentfilter.setPriority(3);
        BroadcastHelper.registerReceiver(getActivity(), friendBroadcast, intentfilter);
        setupNewPostMessage();
    }




    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
    }


    private DescoverMenuItem getItem(int key) {
        DescoverMenuItem result = null;
        for (DescoverMenuItem item : menus) {
            if (item.getKey() == key) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * Empty override, so this fragment's background work shows no loading dialog.
     */
    @Override
    protected void onPreExecute(int action) {

    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        // Runs on the worker thread and updates the friend-posts item; onPostExecute then
        // refreshes the list.
        checkFindCount();
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // Redraws the list with the items changed by checkFindCount.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The switch goes by the item's key, so entries keep their targets even if the list order
        // changes.
        DescoverMenuItem item = adapter.getItem(position);
        switch (item.getKey()) {
            case KEY_ACTIVITY: {
                Intent intent = new Intent(getActivity(), DiscoveryOrgActivityListActivity.class);
                startActivity(intent);
                break;
            }
            case KEY_FRIEND_NEWS: {
                startActivity(new Intent(getActivity(), MyFriendPostListActivity.class));
                break;
            }
            case KEY_FRIEND: {
                startActivity(new Intent(getActivity(), AddFriendActivity.class));
                break;
            }
            case KEY_ORG:{
                Intent intent = new Intent(getActivity(), OrganizationSearchResultActivity.class);
                startActivity(intent);
                break;
            }
            case KEY_SCAN:{
                startActivity(new Intent(getActivity(), QRScanActivity.class));
                break;
            }
            default:
                break;
        }
    }

    private BroadcastReceiver friendBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either post broadcast re-reads the stored message and refreshes the badge.
            if ("com.valdevio.im.INTENT_POST_CHANGE".equals(intent.getAction()) || "com.valdevio.im.INTENT_POST_CLRET".equals(intent.getAction())) {
                setupNewPostMessage();
            }
        }
    };
}
