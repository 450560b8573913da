/*
 * Presents the ways to find a friend: a search bar set to friend search and a three-entry menu for
 * the user's own QR code, QR scanning and phone contacts. Menu taps look up the tapped MenuItem by
 * position and dispatch on its key, and a plain click opens FriendSearchResultActivity.
 */
package com.valdevio.im.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.activity.common.QRScanActivity;
import com.valdevio.im.activity.common.SearchActivity;
import com.valdevio.im.adapter.MenuListAdapter;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.util.QRcodeManager;
import com.valdevio.im.widget.SearchBar;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友界面
 */
public class AddFriendActivity extends ChatActivityBase implements AdapterViewBase.OnItemClickListener, View.OnClickListener {

    /**
     * Menu keys are matched in onItemClick by value, not by row position, so reordering the menu
     * list keeps each action tied to its entry.
     */
    public final static int MENUKEY_QRCODE              = -1;
    public final static int MENUKEY_SCAN = 0;
    public final static int MENUKEY_MAIL = 1;

    private SearchBar sb_search;
    private InScrollListView lv_menu;
    private List<MenuItem> menuList;
    private MenuListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        init();

        sb_search = (SearchBar)findViewById(R.id.menu_search);
        sb_search.setSearchType(SearchActivity.SEARCH_TYPE_FRIEND);

        lv_menu = (InScrollListView)findViewById(R.id.menu_list);
        // The same list backs the adapter and the click lookup, so a row position indexes the
        // matching item.
        menuList = new ArrayList<MenuItem>();
        menuList.add(new MenuItem(MENUKEY_QRCODE, R.drawable.qrcode,getString(R.string.menu_my_qrcode),null));
        menuList.add(new MenuItem(MENUKEY_SCAN, R.drawable.icon_scan,getString(R.string.menu_scan),null));
        menuList.add(new MenuItem(MENUKEY_MAIL, R.drawable.icon_phone_contact,getString(R.string.menu_mail),null));

        adapter = new MenuListAdapter(this,menuList,true);
        lv_menu.setAdapter(adapter);
        lv_menu.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
        MenuItem item = menuList.get(position);
        switch (item.getKey()){
            case MENUKEY_QRCODE:
                // Shows the signed-in user's QR code, built from the current account id with type
                // "user".
                QRcodeManager.showQRCode(this,getImApplication().getCurrentAccountId(),"user");
                break;
            case MENUKEY_SCAN:
                Intent intent = new Intent(this, QRScanActivity.class);
                // The scanner screen receives this menu entry's title under "title".
                intent.putExtra("title", item.getTitle());
                startActivity(intent);
                break;
            case MENUKEY_MAIL:
                startActivity(new Intent(this, ContactsInputActivity.class));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the friend search result screen for any view whose click reaches this listener,
        // without checking the view id.
        Intent intent = new Intent(this, FriendSearchResultActivity.class);
        startActivity(intent);
    }
}
