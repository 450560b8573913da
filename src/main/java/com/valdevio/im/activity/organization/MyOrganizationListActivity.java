/*
 * Lists the user's organizations from ImOrganizationManager.getMyOrganization in a name-sorted
 * list with a letter sidebar, in one of two modes read from the mode extra. In MODE_SELECT the
 * title changes, the top bar buttons are hidden, and a tap returns the organization as the
 * activity result under "item". In MODE_NORMAL a tap opens the organization and the top bar button
 * opens CreateOrgActivity. Loading runs through asyncWork with ACTION_LOAD_DISK at startup and
 * again on each com.valdevio.im.INTENT_MYORG_CHANGE broadcast. doInBackground fetches and sorts,
 * and onPostExecute refills the one adapter created in init.
 */
package com.valdevio.im.activity.organization;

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
import com.valdevio.im.activity.organization.orgControl.CreateOrgActivity;
import com.valdevio.im.adapter.OrganizationAdapter;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.sideBar.LetterSideBarView;
import com.rj.framework.structs.ResultEx;

/**
 * 我的组织列表
 */
public class MyOrganizationListActivity extends ChatActivityBase implements AdapterView.OnItemClickListener {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT = 1;

    public static final String PARAME_KEY_MODE = "mode";



    public static final String RESULT_ITEM = "item";
    public static final int RESULT_CODE_CREATE = 10100;

    private static final int ACTION_LOAD_DISK = 0;
    private static final int ACTION_LOAD_SERVICE = 1;

    private LetterSideBarView sidebar;
    private ListView lv_org_list;
    private OrganizationAdapter adapter;

    private boolean newData = false;
    private int mode = MODE_NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myorg_list);
        init();
    }


    @Override
    public void init() {
        super.init();
        // Any value other than MODE_SELECT, including a missing extra, behaves as normal mode.
        this.mode = getIntent().getIntExtra(PARAME_KEY_MODE, MODE_NORMAL);
        this.sidebar = (LetterSideBarView)findViewById(R.id.org_sidebar);
        this.lv_org_list = (ListView)findViewById(R.id.org_list);
        // A single adapter is created up front and shared by the list and the sidebar; later loads
        // only clear and refill it.
        this.adapter = new OrganizationAdapter(this, R.layout.list_item_contact, true, new ImOrganizationList());
        this.lv_org_list.setAdapter(adapter);
        this.lv_org_list.setOnItemClickListener(this);
        this.sidebar.setAdapter(adapter);
        this.sidebar.setAdapterView(lv_org_list);
        if (this.mode == MODE_SELECT) {
            this.tb_bopbar.setTitle(R.string.titile_activity_org_select);
            this.tb_bopbar.hideButtons();
        }
        // The first load starts only after the views and adapter are wired, because onPostExecute
        // writes into that adapter.
        loadData();

        //注册接收事件
        IntentFilter filter = new IntentFilter("com.valdevio.im.INTENT_MYORG_CHANGE");
        BroadcastHelper.registerReceiver(this, msgReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(this, msgReceiver);
    }

    @Override
    public void onTopbarBtnClick(int id) {
        this.startActivity(new Intent(this, CreateOrgActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In select mode the organization taken from the adapter is passed whole as an Intent
        // extra, so ImOrganization must be storable in one.
        ImOrganization org = adapter.getItem(position);
        if(this.mode == MODE_SELECT) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_ITEM, org);
            this.setResult(RESULT_OK, intent);
                this.finish();
        }
        else {
            LinkUtils.openOrg(this, org);
        }
    }

    public void loadData() {
        asyncWork(ACTION_LOAD_DISK);
    }

    @Override
    protected void onPreExecute(int action) {
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx rev = new ResultEx();

        // Only ACTION_LOAD_DISK does any work; any other action returns the ResultEx without
        // setting success or a tag.
        if (action == ACTION_LOAD_DISK) {
            ImOrganizationList newData = ImOrganizationManager.getInstance().getMyOrganization();
            if (newData != null) {
                newData.sortByName();
            }
            // Success is set even when the manager returns null, so a null list still reaches
            // onPostExecute, which clears the adapter and leaves it empty.
            rev.setSuccess(true);
            rev.setTag(newData);
        }

        return rev;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        if (result != null && result.isSuccess()) {
            ImOrganizationList newData = (ImOrganizationList) result.getTag();
            adapter.clear();
            if (newData != null) {
                adapter.addAll(newData);
            }
        }
    }

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.valdevio.im.INTENT_MYORG_CHANGE".equals(intent.getAction())) {
                asyncWork(ACTION_LOAD_DISK);
            }
        }
    };
}
