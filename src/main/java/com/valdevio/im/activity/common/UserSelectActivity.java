/*
 * Lets the user pick one or more friend accounts from an alphabetical list with a letter side bar,
 * and returns them to the caller. onCreate reads the launch extras for showing oneself, single
 * selection, ids to exclude and ids to preselect. setupData then waits for the friend list from
 * the account manager and builds a ContactAdapter with those options. The adapter holds the
 * selection. The OK button or any topbar button calls returnResult, which sends the adapter's
 * selected accounts back as an ImAccountList under RESULT_KEY_SELECTLIST.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.adapter.ContactAdapter;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.widget.sideBar.LetterSideBarView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.functions.Action1;

/**
 *
 *  用户选择
 *  特性
 *  1.字母快速索引
 *  2.支持单选或者多选
 *  3.根据条件排除已选择的用户,以及排除指定的用户
 */
public class UserSelectActivity extends ChatActivityBase implements View.OnClickListener,        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private TextView sideBateTips;     // 字母提示
    private LetterSideBarView sideBar; // 字母快速索引
    private ListView lv_contact;      // 联系人列表
    private List<MenuItem> menuList;
    private ImAccountList contactList;  // 联系人列表
    private ContactAdapter contactAdapter;//联系人适配器
    /**
     * Ids from PARAME_KEY_SELECTED; this stays null when the extra is missing or empty, and the
     * adapter then receives null.
     */
    private HashSet<String> selected; //已选择的项目
    /**
     * Ids from PARAME_KEY_EXCLUDE, passed to the adapter as given, which may be null.
     */
    private String[] excludeList; // 需要剔除的项目
    private boolean showMe; //是否显示自己
    private boolean singleSelect = false; //是否单选


    private List<KeyValueItem> longClickMenuItems;


    /**
     * 菜单键
     */
    public static final int MENU_KEY_FACE_TO_FACE = 0;

    /**
     * 是否显示自己
     */
    public static final String PARAME_KEY_SHOW_ME = "showme";
    /**
     * 是否单选
     */
    public static final String PARAME_KEY_SINGLE_SELECT = "singleselect";

    /**
     * 不被选择的项目
     */
    public static final String PARAME_KEY_EXCLUDE = "exclude";

    /**
     * 默认选择的项目
     */
    public static final String PARAME_KEY_SELECTED = "selected";

    /**
     * 结果集合
     */
    public static final String RESULT_KEY_SELECTLIST = "accounts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_select);
        init();
        menuList = new ArrayList<MenuItem>();
        // Views are looked up after setContentView, and setupData is called last because its
        // callback uses these views and the options parsed here.
        sideBateTips = (TextView) findViewById(R.id.sidebar_tips);
        sideBar = (LetterSideBarView) findViewById(R.id.sidebar);
        lv_contact = (ListView) findViewById(R.id.contact_list);
        showMe = this.getIntent().getBooleanExtra(PARAME_KEY_SHOW_ME, false);
        singleSelect = this.getIntent().getBooleanExtra(PARAME_KEY_SINGLE_SELECT, false);
        this.excludeList = this.getIntent().getStringArrayExtra(PARAME_KEY_EXCLUDE);
        String[] selectList = this.getIntent().getStringArrayExtra(PARAME_KEY_SELECTED);
        selected = null;
        if (selectList != null && selectList.length > 0) {
            selected = new HashSet<String>();
            // Copying into a HashSet drops repeats, so {"a","a","b"} becomes {"a","b"}.
            for (String voip : selectList) {
                selected.add(voip);
            }
        }
        lv_contact.setOnItemClickListener(this);
        lv_contact.setOnItemLongClickListener(this);
        setupData();
    }


    private void setupData() {
        ImAccountManager.getInstance().getMyFriendObservable(false).subscribe(new Action1<ImAccountList>() {
            @Override
            public void call(ImAccountList imAccounts) {
                if (imAccounts != null) {
                    contactList = imAccounts;
                    // Here the current account is added before sortByName, so it is sorted in with
                    // the friends by name.
                    if (showMe) {
                        contactList.add(getImApplication().getCurrentAccount());
                    }
                    contactList.sortByName();
                    contactAdapter = new ContactAdapter(UserSelectActivity.this, contactList, menuList, true);
                    // Single selection, exclusions and preselection are given to the adapter
                    // before it is attached to the list and the side bar.
                    contactAdapter.setSingleSelect(singleSelect);
                    contactAdapter.setExcludeList(excludeList);
                    contactAdapter.setSelectItems(selected);
                    lv_contact.setAdapter(contactAdapter);
                    sideBar.setAdapter(contactAdapter);
                    sideBar.setAdapterView(lv_contact);
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                returnResult();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onTopbarBtnClick(int key) {
        // Every topbar button key leads to returnResult.
        returnResult();
    }


    private void returnResult() {
        // Before the friend list has arrived there is no adapter, so the request is ignored and
        // the activity stays open.
        if (contactAdapter == null) {
            return;
        }
        ImAccountList accounts = contactAdapter.getSelectList();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The list is stored as a Serializable, so the caller reads it back with
        // getSerializableExtra(RESULT_KEY_SELECTLIST).
        bundle.putSerializable(RESULT_KEY_SELECTLIST, accounts);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
