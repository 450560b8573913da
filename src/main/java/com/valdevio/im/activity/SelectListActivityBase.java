/*
 * Base activity for picking a contact from a list with a letter sidebar: it loads the selection
 * layout, finds the sidebar and list, and listens for item taps. A tap on a non-null ImAccount row
 * returns that account to the caller as a RESULT_OK result and closes the activity. The rows come
 * from whatever adapter is set on the list.
 */
package com.valdevio.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.adapter.ContactAdapter;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.widget.sideBar.LetterSideBarView;

import java.util.List;

/**
 * 通讯录分区列表通用Activity
 */
public abstract class SelectListActivityBase extends ChatActivityBase implements AdapterView.OnItemClickListener {
    /**
     * Result intent layout: RESULT_TYPE holds RESULT_TYPE_ACCOUNT and RESULT_ITEM holds the chosen
     * account.
     */
    public static final String RESULT_TYPE = "type";
    public static final String RESULT_TYPE_ACCOUNT = "account";
    public static final String RESULT_ITEM = "item";

    private ImAccountList datalist;
    private List<MenuItem> menuList;
    private LetterSideBarView sidebar;
    private ListView lv_list;
    private ContactAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_select_list);
        init();
    }

    @Override
    public void init() {
        super.init();

        sidebar = (LetterSideBarView) findViewById(R.id.letterSidebar);
        lv_list = (ListView) findViewById(R.id.list);
        lv_list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes every row in the list's adapter is an ImAccount; a null row is ignored
        // and the screen stays open.
        ImAccount item = (ImAccount) parent.getItemAtPosition(position);
        if (item != null) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_TYPE, RESULT_TYPE_ACCOUNT);
            // The account travels as an intent extra, so ImAccount has to be parcelable or
            // serializable for this line to compile.
            intent.putExtra(RESULT_ITEM, item);

            setResult(RESULT_OK, intent);
            finish();
        }
    }


}
