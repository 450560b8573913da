/*
 * Shows one organization's messages in a pull-to-refresh list, with three header buttons that open
 * popup menus linking to the organization's pages. The organization id arrives in the "orgid"
 * extra. init marks the organization's session and messages as read, then starts three async
 * paths. LoadFederationTask reads the cached federation config and the membership flag, then
 * refreshes the config from the server, and each success rebuilds the popup menus. OldDataTask
 * fetches the first page of messages. The base class's asyncWork path loads the organization to
 * title the top bar. Pulling from the start later fetches older messages and prepends them.
 */
package com.valdevio.im.activity.attention;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.appInformation.InformationListActivity;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.activity.organization.OrgDepartmentListActivity;
import com.valdevio.im.activity.organization.OrgServiceListActivity;
import com.valdevio.im.activity.organization.OrganizationApplyActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityListActivity;
import com.valdevio.im.adapter.AppMsgAdapter;
import com.valdevio.im.dataFramework.manager.AppMsgManager;
import com.valdevio.im.dataFramework.manager.FederationManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.Federation;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.list.AppMsgList;
import com.valdevio.im.dialog.popMenu.PopButton;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.rj.framework.structs.ResultEx;

public class AppMsgListActivity extends ChatActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Action ids carried by the popup menu items and matched in onMenuClick; each must stay
     * distinct, since the switch there dispatches on the id alone.
     */
    private static final int MENU_ACTION_INTRODUCE = 0;
    private static final int MENU_ACTION_INFORMATION = 1;
    private static final int MENU_ACTION_ACTIVITY = 2;
    private static final int MENU_ACTION_MENBER = 3;
    private static final int MENU_ACTION_JOIN = 4;
    private static final int MENU_ACTION_FREEBACK = 5;
    private static final int MENU_ACTION_ORGSERVICE = 6;
    private PullToRefreshListView listView;
    private View btn_introduce;
    private View btn_dynamics;
    private View btn_member;
    private PopButton pb_introduce;
    private PopButton pb_dynamics;
    private PopButton pb_member;
    private AppMsgAdapter adapter;

    /**
     * Falls back to the empty string when the extra is missing, so the managers and service calls
     * below get a non-null id.
     */
    private String orgId = "";
    /**
     * Starts as a blank config so setupPopMenu can call isContact before any cached or server
     * config is loaded; LoadFederationTask replaces it from a background thread.
     */
    private Federation federationConfig = new Federation();
    /**
     * Whether the current user belongs to this organization. It stays false until the disk stage
     * of LoadFederationTask finishes, so the first menu built shows the non-member layout.
     */
    private boolean myOrg = false;
    private ListView lv_list;
    /**
     * Guards onPreExecute so the refreshing indicator is forced on only for the first run of the
     * asyncWork path.
     */
    private boolean isfirst  = true;
    /**
     * Filled in by doInBackground and read in onPostExecute only when that call reported success,
     * which it does only for a non-null value.
     */
    private ImOrganization organization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_news);
        init();
    }

    @Override
    public void init() {
        super.init();
        btn_introduce = findViewById(R.id.btn_introduce);
        // The popup field is read when the button is clicked, not captured here, so menus rebuilt
        // later by setupPopMenu are the ones shown.
        btn_introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb_introduce.showAsDropDown(btn_introduce);
            }
        });
        btn_dynamics = findViewById(R.id.btn_dynamics);
        btn_dynamics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb_dynamics.showAsDropDown(btn_dynamics);
            }
        });
        btn_member = findViewById(R.id.btn_member);
        btn_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb_member.showAsDropDown(btn_member);
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only the start edge is set as pullable; pulling there runs onPullDownToRefresh, which
        // fetches older messages.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new AppMsgAdapter(this, new AppMsgList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.getRefreshableView().setDividerHeight(0);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadOldData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNewData();
            }
        });
        // Kept so OldDataTask can reposition the inner ListView after prepending rows.
        lv_list = listView.getRefreshableView();

        Intent intent = this.getIntent();
        if (intent != null) {
            orgId = intent.getStringExtra("orgid");
            if (orgId == null) {
                orgId = "";
            }
        }

        // Built now with the default config and myOrg false, then rebuilt whenever
        // LoadFederationTask succeeds.
        setupPopMenu();

        // Both calls use orgId, so they must run after the extra has been read.
        ImSessionManager.getInstance().clearSessionMessageCount(orgId);
        AppMsgManager.getInstance().setReadeed(orgId);

        // Starts the disk stage; its onPostExecute chains the server stage, so menus from cached
        // data appear first and are then replaced by menus from the fresh config.
        new LoadFederationTask(LoadFederationTask.ACITON_LOAD_DISK).execute();
        // The adapter is still empty here, so OldDataTask takes its first-page branch with time
        // "0".
        loadOldData();

        // Runs the base class's async path, whose hooks are overridden at the end of this class to
        // fetch the organization and set the top bar title.
        asyncWork();
    }

    /**
     * Creates new PopButton instances on every call, so repeated rebuilds replace the menus
     * instead of appending duplicate items. For example, a non-member whose config allows contact
     * gets two member items, members then join. A member always gets three: services, members and
     * feedback, with the contact flag ignored.
     */
    private void setupPopMenu(){
        pb_introduce = new PopButton(this);
        pb_introduce.addItem(new PopMenuItem(getString(R.string.btn_brief_introduction), MENU_ACTION_INTRODUCE, -1));
        pb_introduce.setOnItemClickListener(onMenuClick);

        pb_dynamics = new PopButton(this);
        pb_dynamics.addItem(new PopMenuItem(getString(R.string.bottombar_item_titile_news), MENU_ACTION_INFORMATION, -1));
        pb_dynamics.addItem(new PopMenuItem(getString(R.string.btn_activity), MENU_ACTION_ACTIVITY, -1));
        pb_dynamics.setOnItemClickListener(onMenuClick);

        pb_member = new PopButton(this);
        if (myOrg) {
            pb_member.addItem(new PopMenuItem(getString(R.string.btn_org_service), MENU_ACTION_ORGSERVICE, -1));
            pb_member.addItem(new PopMenuItem(getString(R.string.btn_organization_member), MENU_ACTION_MENBER, -1));
            pb_member.addItem(new PopMenuItem(getString(R.string.btn_org_feedback), MENU_ACTION_FREEBACK, -1));
        } else {
            if (federationConfig.isContact()) {
                pb_member.addItem(new PopMenuItem(getString(R.string.btn_organization_member), MENU_ACTION_MENBER, -1));
            }
            pb_member.addItem(new PopMenuItem(getString(R.string.org_join), MENU_ACTION_JOIN, -1));
        }
        pb_member.setOnItemClickListener(onMenuClick);

    }

    /**
     * Shared by all three popups. It reads the tapped PopMenuItem from the adapter and dispatches
     * on its action id; unknown ids fall through the switch and do nothing.
     */
    private AdapterView.OnItemClickListener onMenuClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PopMenuItem item = (PopMenuItem) parent.getItemAtPosition(position);
            if (item != null) {
                switch (item.getAction()) {
                    case MENU_ACTION_INTRODUCE:{
                        LinkUtils.openOrg(AppMsgListActivity.this, orgId);
                    }
                    break;
                    case MENU_ACTION_INFORMATION: {
                        Intent intent = new Intent(AppMsgListActivity.this, InformationListActivity.class);
                        intent.putExtra("orgId", orgId);
                        startActivity(intent);
                    }
                    break;
                    case MENU_ACTION_ACTIVITY:{
                        Intent intent = new Intent(AppMsgListActivity.this, OrgActivityListActivity.class);
                        intent.putExtra("orgId", orgId);
                        startActivity(intent);
                    }
                    break;
                    case MENU_ACTION_MENBER: {
                        Intent intent = new Intent(AppMsgListActivity.this, OrgDepartmentListActivity.class);
                        intent.putExtra("orgId", orgId);
                        startActivity(intent);
                    }
                    break;
                    // The apply screen receives the id under the lowercase "orgid" key, while the
                    // other screens here receive "orgId".
                    case MENU_ACTION_JOIN: {
                        Intent intent = new Intent(AppMsgListActivity.this, OrganizationApplyActivity.class);
                        intent.putExtra("orgid", orgId);
                        startActivity(intent);
                    }
                    break;
                    case MENU_ACTION_FREEBACK: {
                        LinkUtils.openFeedback(AppMsgListActivity.this, orgId, 0, R.string.title_feedback_message);
                    }
                    break;
                    case MENU_ACTION_ORGSERVICE: {
                        Intent intent = new Intent(AppMsgListActivity.this, OrgServiceListActivity.class);
                        intent.putExtra("orgId", orgId);
                        startActivity(intent);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onTopbarBtnClick(int key) {
        // Ignores which top bar key was pressed; every key opens the organization page, as the
        // introduction item does.
        LinkUtils.openOrg(this, orgId);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Appends messages newer than the last one shown.
     */
    private void loadNewData() {
        new NewDataTask().execute();
    }

    /**
     * Prepends messages older than the first one shown; init also uses it for the initial page.
     */
    private void loadOldData() {
        new OldDataTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_attention_news, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Fetches messages before the oldest one on screen, stores them through AppMsgManager, and
     * prepends them on the main thread.
     */
    private class OldDataTask extends AsyncTask<Void, Void, ResultEx> {

        @Override
        protected void onPostExecute(ResultEx resultEx) {
            // Stops the refresh indicator first, so it clears even when the fetch failed or
            // returned nothing.
            listView.onRefreshComplete();
            if (resultEx.isSuccess()) {
                AppMsgList newList = (AppMsgList) resultEx.getTag();
                if (newList != null) {
                    // Inserting at index 0 keeps older messages above the ones already shown.
                    adapter.addAll(0, newList);
                    if (newList.size() > 0) {

                        // Selecting the count of inserted rows keeps the previous first message in
                        // view. With 3 new rows, that message moves to index 3 and is selected, so
                        // the list does not jump to the new top.
                        lv_list.setSelection(newList.size());
                    }
                }
            }
        }

        @Override
        protected ResultEx doInBackground(Void... params) {
            ResultEx result = new ResultEx();
            AppMsgManager manager = AppMsgManager.getInstance();
            getImApplication().getCurrentAccountId();
            // With nothing shown there is no anchor message, so the request uses "0" as its time.
            if (adapter.getCount() == 0) {
                AppMsgList list = manager.getWebService().getOrgMsgBeforeFromService(orgId,
                        "0", 0, 5);
                if (list != null) {
                    // The page is saved to the local store before setupSubItem runs on it and
                    // before it is handed to the adapter.
                    manager.saveList(list, true);
                    list.setupSubItem();
                    // Success is set only for a non-null page; a null page leaves the result
                    // unsuccessful, and onPostExecute adds nothing.
                    result.setSuccess(true);
                    result.setTag(list);
                }
            } else {
                // The first adapter item is the oldest shown, and its UTC time anchors the request
                // for earlier messages; "0" is kept if there is no such item.
                AppMsg fristItem = adapter.getFristItem();
                String utctime = "0";
                if (fristItem != null) {
                    utctime = fristItem.getUTCTime();
                }
                AppMsgList list = manager.getWebService().getOrgMsgBeforeFromService(orgId,
                        utctime, 0, 5);
                if (list != null) {
                    manager.saveList(list, true);
                    list.setupSubItem();
                    result.setSuccess(true);
                    result.setTag(list);
                }
            }

            return result;
        }
    }


    /**
     * Works like OldDataTask at the other end of the list: it anchors on the last message shown
     * and appends what the service returns after it.
     */
    private class NewDataTask extends AsyncTask<Void, Void, ResultEx> {


        @Override
        protected void onPostExecute(ResultEx resultEx) {
            super.onPostExecute(resultEx);
            listView.onRefreshComplete();
            if (resultEx != null && resultEx.isSuccess()) {
                AppMsgList newList = (AppMsgList) resultEx.getTag();
                // Appended at the end, so rows already shown keep their indices and no reselection
                // is done.
                adapter.addAll(newList);
            }
        }

        @Override
        protected ResultEx doInBackground(Void... params) {
            ResultEx result = new ResultEx();
            result.setSuccess(false);
            AppMsgManager manager = AppMsgManager.getInstance();
            getImApplication().getCurrentAccountId();
            // Falls back to "0" when the list is empty, the same default OldDataTask uses.
            String utctime = "0";
            AppMsg lastItem = adapter.getLastItem();
            if (lastItem != null) {
                utctime = lastItem.getUTCTime();
            }
            AppMsgList list = manager.getWebService().getOrgMsgAfterFromService(orgId,
                    utctime, 0, 5);
            if (list != null) {
                manager.saveList(list, true);
                list.setupSubItem();
                result.setSuccess(true);
                result.setTag(list);
            }
            return result;
        }
    }

    /**
     * Loads the federation config in two stages chosen by action. The disk stage reads the cached
     * config and the membership flag, and its completion starts the server stage, which fetches,
     * caches and applies the fresh config. Both stages write fields that setupPopMenu reads, and
     * setupPopMenu runs only from onPostExecute, after the background write is done.
     */
    private class LoadFederationTask extends AsyncTask<Void, Void, Boolean>{
        public static final int ACITON_LOAD_DISK = 0;
        public static final int ACTION_LOAD_SERVER = 1;

        private int action;
        public LoadFederationTask(int action) {
            this.action = action;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success = false;
            if (action == ACITON_LOAD_DISK) {
                Federation federation = FederationManager.getInstance().getFederationConfig(orgId);
                if (federation != null) {
                    // A missing cached config keeps the current one, which at first is the blank
                    // default.
                    federationConfig = federation;
                }

                myOrg = ImOrganizationManager.getInstance().checkMyOrganization(orgId);
                // The disk stage always reports success, so the menus are rebuilt with the
                // membership flag even when no cached config exists.
                success = true;
            } else {
                Federation federation = ImOrganizationManager.getInstance().getFederationConfigFromServer(orgId);
                if (federation != null) {
                    // Saved before being applied, so the next disk stage for this organization
                    // finds it.
                    FederationManager.getInstance().saveFederationConfig(federation);
                    federationConfig = federation;
                    // A null server reply leaves success false, and the menus keep their layout
                    // from the disk stage.
                    success = true;
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                setupPopMenu();
            }

            // Only the disk stage chains, so one disk load leads to exactly one server load and
            // the chain stops there.
            if (action == ACITON_LOAD_DISK) {
                new LoadFederationTask(ACTION_LOAD_SERVER).execute();
            }
        }
    }

    @Override
    protected void onPreExecute(int action) {
        // Only the first run forces the refreshing indicator on; later runs of this path leave it
        // alone.
        if (isfirst) {
            isfirst = false;
            listView.showRefreshing();
        }
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        organization = ImOrganizationManager.getInstance().getOrganization(orgId);
        if (organization != null) {
            result.setSuccess(true);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        if (result.isSuccess()) {
            // organization is non-null here, because success was set only in that case.
            tb_bopbar.setTitle(organization.getName());
        }
    }
}
