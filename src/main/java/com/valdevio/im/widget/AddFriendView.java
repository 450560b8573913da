/*
 * Vertical compound view for adding friends. It shows a search bar set to friend search above a
 * menu list with two fixed entries: scan and phone-contacts import. init inflates the layout into
 * this view and builds the menu items keyed by the MENUKEY constants. It then registers the view
 * as the list's item click listener. Clicking an item starts an activity for either of the two
 * known keys, and any other key goes to the optional OnActionListener.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.account.ContactsInputActivity;
import com.valdevio.im.activity.account.FriendSearchResultActivity;
import com.valdevio.im.activity.common.QRScanActivity;
import com.valdevio.im.activity.common.SearchActivity;
import com.valdevio.im.adapter.MenuListAdapter;
import com.valdevio.im.dataFramework.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友界面
 * 
 */
public class AddFriendView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Keys stored in each MenuItem; onItemClick compares them to pick the activity to start.
     */
    public static final int MENUKEY_SCAN = 0;
    public static final int MENUKEY_MAIL = 1;

    // 界面对象
    private SearchBar sb_search;
    private ListView lv_menu;
    
    // 适配器
    private MenuListAdapter adapter;
    // 数据
    private List<MenuItem> menuList;
    // 回调
    private OnActionListener onActionListener;
    
    public AddFriendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AddFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddFriendView(Context context) {
        super(context);
        init();
    }

    private void init() {
    	setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view lets the following findViewById calls find
        // its children.
        inflater.inflate(R.layout.view_add_friend, this, true);
        sb_search = (SearchBar)findViewById(R.id.menu_search);
        // Sets the search bar to the friend search type defined by SearchActivity.
        sb_search.setSearchType(SearchActivity.SEARCH_TYPE_FRIEND);
        lv_menu = (ListView)findViewById(R.id.menu_list);
        menuList = new ArrayList<MenuItem>();
        menuList.add(new MenuItem(MENUKEY_SCAN, R.drawable.icon_scan, getContext().getString(R.string.menu_scan), null));
        menuList.add(new MenuItem(MENUKEY_MAIL, R.drawable.icon_phone_contact, getContext().getString(R.string.menu_mail), null));
        adapter = new MenuListAdapter(getContext(), menuList, true);
        lv_menu.setAdapter(adapter);
        lv_menu.setOnItemClickListener(this);

	}

    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The clicked position is mapped back to its MenuItem, so the item's key, not its
        // position, decides the action.
        MenuItem item = adapter.getItem(position);
        
        if(item.getKey() == MENUKEY_SCAN) {
        	// 显示扫描界面
        	Intent intent = new Intent(getContext(), QRScanActivity.class);
    		// The scan screen receives this menu item's title under the extra name title.
    		intent.putExtra("title", item.getTitle());
        	getContext().startActivity(intent);
        }
        else if(item.getKey() == MENUKEY_MAIL) {
    		// 显示通讯录导入界面
    		Intent intent = new Intent(getContext(), ContactsInputActivity.class);
    		getContext().startActivity(intent);
        }
        else if(onActionListener != null) {
	        // 回调
	        onActionListener.onAction(item.getKey());
        }
	}
	
    /**
     * Starts the friend search result activity whenever a view this instance is registered on is
     * clicked.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), FriendSearchResultActivity.class);
        getContext().startActivity(intent);
    }

    public OnActionListener getOnActionListener() {
        return onActionListener;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }


    /**
     * Receives the key of a menu item that the view does not handle itself.
     */
    public interface OnActionListener {
        void onAction(int key);
    }
}
