/*
 * Browses an organization's departments and members level by level, with a keyword search as a
 * second view. The NavigationBar works as a breadcrumb stack: tapping a department pushes an item
 * and reloads for it, tapping a breadcrumb reloads either its department or the search, and back
 * pops one level before leaving the screen. The fields orgId, departmentId and keyword decide what
 * doInBackground fetches, so they are set before each load starts. onPostExecute then gives the
 * department and member lists to the adapter.
 */
package com.valdevio.im.activity.organization;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.OrgDepartmentAdapter;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.OrgDepartment;
import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.dataFramework.model.list.OrgDepartmentList;
import com.valdevio.im.dataFramework.model.list.OrganizationMemberList;
import com.valdevio.im.dataFramework.model.queryResult.DepartmentResult;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.NavigationBar;
import com.valdevio.im.widget.NavigationItem;
import com.valdevio.im.widget.SearchBar2;
import com.rj.framework.structs.ResultEx;

/**
 * 部门列表视图
 */
public class OrgDepartmentListActivity extends ImActivityBase implements SearchBar2.OnSearchListener {


    /**
     * Action codes passed to asyncWork; doInBackground treats ACTION_LOAD as a department fetch
     * and any other value as a search.
     */
    public static final int ACTION_LOAD = 0;
    public static final int ACTION_SEARCH = 1;
    /**
     * Tag put on the search breadcrumb so navigationClick can tell it apart from department
     * breadcrumbs, whose key is a department id.
     */
    public static final String NAVIGATION_TYPE_SEARCH = "search";

    public static final String PARAME_KEY_ORGID = "orgId";

    private String orgId;
    /**
     * Department currently shown; the empty string set in init, which is also the root
     * breadcrumb's key, stands for the top level.
     */
    private String departmentId;
    /**
     * Last submitted search text, read by doInBackground whenever a search runs.
     */
    private String keyword;

    private SearchBar2 searchbar;
    private NavigationBar navigationBar;
    private ListView lv_list;
    private OrgDepartmentAdapter adapter;

    /***
     * 部门点击事件监听
     */
    private AdapterView.OnItemClickListener departmentClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            // A row is either a department or a member: a department drills one level down, and
            // anything else is cast to a member and opens that user's card.
            if(item instanceof OrgDepartment) {
                OrgDepartment department = (OrgDepartment) item;
                navigationBar.addItem(new NavigationItem(department.getKeyId(), department.getName()));
                departmentId = department.getKeyId();
                // Cleared before the reload so the previous level's rows do not stay on screen
                // while the new level loads.
                adapter.clear();
                asyncWork();
            }
            else
            {
                OrganizationMember member = (OrganizationMember)item;
                LinkUtils.openAccountCard(OrgDepartmentListActivity.this, member.getUserId());
            }
        }
    };

    /***
     * 导航项点击处理
     */
    private NavigationBar.OnNavigationClickListener navigationClick = new NavigationBar.OnNavigationClickListener() {
        @Override
        public boolean onClick(NavigationItem navigationItem) {
            adapter.clear();
            // The search breadcrumb reruns the stored keyword; any other breadcrumb carries a
            // department id as its key, e.g. the root item's "" reloads the top level.
            if(NAVIGATION_TYPE_SEARCH.equals(navigationItem.getTag()))
            {
                asyncWork(ACTION_SEARCH);
            }
            else
            {
                departmentId = navigationItem.getKey();
                asyncWork(ACTION_LOAD);
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_department_list);

        init();
    }


    @Override
    public void init() {

        super.init();

        orgId = getIntent().getStringExtra(PARAME_KEY_ORGID);
        departmentId = "";

        searchbar = (SearchBar2)findViewById(R.id.department_searchbar);
        searchbar.setHintText(R.string.title_search);
        searchbar.setOnSearchListener(this);

        navigationBar = (NavigationBar)findViewById(R.id.department_navigation);
        lv_list= (ListView)findViewById(R.id.department_list);

        navigationBar.setOnNavigationClickListener(navigationClick);

        // Root breadcrumb at index 0 with key "", matching the initial departmentId; search()
        // later drops every item after it.
        navigationBar.addItem(new NavigationItem("", getString(R.string.department_root)));

        adapter = new OrgDepartmentAdapter(this, new OrgDepartmentList(), new OrganizationMemberList());
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(departmentClick);

        asyncWork(ACTION_LOAD);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onTopbarBack() {
        // back() pops a breadcrumb level; only when it reports nothing to pop does the activity
        // close.
        if (!navigationBar.back()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!navigationBar.back())
            {
                finish();
            }
        }

        return false;
    }

    private void search(String key)
    {
        keyword = key;
        // Keeps only the root breadcrumb, so a new search replaces any drill-down path or earlier
        // search with a single search item.
        navigationBar.removeItemAfter(0);
        navigationBar.addItem(new NavigationItem(key, getString(R.string.search_root), NAVIGATION_TYPE_SEARCH));
        asyncWork(ACTION_SEARCH);
    }


    @Override
    protected void onPreExecute(int action) {
        super.onPreExecute(action);


    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        DepartmentResult data = null;
        // Any action other than ACTION_LOAD runs a keyword search.
        if(action == ACTION_LOAD) {
            data = ImOrganizationManager.getInstance().getWebService().getDepartmentMemberFromService(orgId, departmentId);
        }
        else
        {
            data = ImOrganizationManager.getInstance().getWebService().searchDepartmentMemberFromService(orgId, keyword);
        }
        // A null reply leaves the result unsuccessful, and onPostExecute then leaves the list
        // unchanged.
        if(data != null)
        {
            result.setSuccess(true);
            result.setTag(data);
        }

        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        if(result != null && result.isSuccess())
        {
            DepartmentResult data = (DepartmentResult)result.getTag();
            adapter.updateList(data.getDepartmentList(), data.getMemberList());
        }
    }

    @Override
    public boolean onSearch(String key) {
        boolean result = false;
        // Empty text is ignored and reported as not handled by returning false.
        if(!key.isEmpty())
        {
            search(key);
            result = true;
        }
        return result;
    }
}
