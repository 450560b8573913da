/*
 * Search screen for a single chat's message history. Each keystroke puts the query into a one-row
 * menu, and an empty query swaps in an empty adapter. Tapping the row, or the keyboard's editor
 * action, opens HistoryMessagesSearchResultActivity with the query, the chat member and the chat
 * type taken from this screen's intent.
 */
package com.valdevio.im.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.adapter.MenuListAdapter;
import com.valdevio.im.dataFramework.model.IChatObject;
import com.valdevio.im.dataFramework.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryMessagesActivity extends ChatActivityBase implements
        AdapterView.OnItemClickListener,
        TextWatcher,
        TextView.OnEditorActionListener {

    private String chatmember;
    private int chatType;
    /**
     * Two adapters are kept and swapped with setAdapter, so an empty query hides the row without
     * changing the menu list.
     */
    private MenuListAdapter adapter, emptyadapter;
    private String searchValue;
    private EditText text_search;
    private ListView lv_searchtype;
    private List<MenuItem> menus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_messages);

        init();
    }

    @Override
    public void init() {
        super.init();
        text_search = tb_bopbar.getInputEditText();
        text_search.setOnEditorActionListener(this);
        text_search.addTextChangedListener(this);
        lv_searchtype = (ListView) findViewById(R.id.list_searchtype);

        menus = new ArrayList<>();
        // The single menu row gets the current query as its second title in setSearchMenu.
        menus.add(new MenuItem(1, R.drawable.icon_friends, getString(R.string.title_search_Chat), ""));

        emptyadapter = new MenuListAdapter(this, new ArrayList<MenuItem>(), true);
        adapter = new MenuListAdapter(this, menus, true);
        lv_searchtype.setAdapter(emptyadapter);
        lv_searchtype.setOnItemClickListener(this);

        Intent intent = getIntent();
        chatmember = intent.getStringExtra("chatmember");
        // When no chat type is given, the chat is treated as an account chat.
        chatType = intent.getIntExtra("chattype", IChatObject.CHATTYPE_ACCOUNT);
    }
    @Override
    public void onTopbarBtnClick(int key) {
        finish();
    }

    private void setSearchMenu(String value) {
        searchValue = value;
        if (TextUtils.isEmpty(searchValue)) {
            lv_searchtype.setAdapter(emptyadapter);
        } else {
            // Every menu row shows the current query as its second title before the adapter is
            // reattached, so the change appears.
            for (MenuItem item : menus) {
                item.setTitle2(searchValue);
            }
            lv_searchtype.setAdapter(adapter);
        }
    }

    private void search() {
        // A null or empty query opens nothing, so tapping the row or pressing enter with no text
        // does nothing.
        if (searchValue != null && !searchValue.isEmpty()) {
            Intent intent = new Intent(HistoryMessagesActivity.this, HistoryMessagesSearchResultActivity.class);
            intent.putExtra("searchValue", searchValue);
            intent.putExtra("chatmember", chatmember);
            intent.putExtra("chattype", chatType);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        search();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the results screen opens. Returning true marks the editor
        // action as handled.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        search();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The query is read from the field itself, not from s. Every change, including clearing
        // the field, updates the menu.
        setSearchMenu(text_search.getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
