package com.valdevio.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.account.AddFriendActivity;
import com.valdevio.im.activity.appInformation.NewInformationFragment;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.activity.common.QRScanActivity;
import com.valdevio.im.activity.common.SearchActivity;
import com.valdevio.im.activity.organization.orgControl.CreateOrgActivity;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.service.DataService;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.MessageActionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main screen with five tabs. Each tab fragment is created once, added on first selection and then
 * only shown or hidden.
 */
public class MainActivity extends ChatActivityBase implements View.OnClickListener,  AdapterView.OnItemClickListener, OnMessageCountChangeListener{
	private TextView txt_messageCount, txt_findCount, txt_mailCount, txt_newsCount;
	private Map<Integer, View> tab_items;
	private Map<Integer, Fragment> tab_fragments;
	private int currentTabId;
	public void onImageLoader(final Bitmap bitmap, String uri){
		if(userIcon != null && bitmap != null){
			userIcon.setImageBitmap(bitmap);
		}
	}

	private List<PopMenuItem> popMenuItemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// On first start a welcome overlay covers the screen for 3000 ms. While waiting is true,
		// action() drops session jumps. The delayed task clears the flag and replays the launch
		// intent.
		if (getImApplication().isFirstStart()) {
			//需要等待
			waiting = true;
			RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
			mainLayout.addView(getLayoutInflater().inflate(R.layout.view_welcome, null), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					View v_wait = findViewById(R.id.launcher_normal);
					if(v_wait != null) {
						v_wait.setVisibility(View.GONE);
					}
					waiting = false;
					getImApplication().setFirstStart(false);
					action(getIntent());
				}

			}, 3000);
		}

		init();
		// All tab fragments share the tag "tabFragment". One left behind by an earlier instance is
		// removed here, since fresh fragments are created below.
		Fragment oldFragment = getSupportFragmentManager().findFragmentByTag("tabFragment");
		if(oldFragment != null){
			getSupportFragmentManager().beginTransaction().remove(oldFragment).commitAllowingStateLoss();
		}

		txt_messageCount = (TextView) findViewById(R.id.tab_item_message_count);
		txt_findCount = (TextView) findViewById(R.id.tab_item_find_count);
		txt_mailCount = (TextView) findViewById(R.id.tab_item_mail_count);
		txt_newsCount = (TextView) findViewById(R.id.tab_item_news_count);

		findViewById(R.id.tab_item_find).setOnClickListener(onTableClick);
		findViewById(R.id.tab_item_message).setOnClickListener(onTableClick);
		findViewById(R.id.tab_item_mail).setOnClickListener(onTableClick);
		findViewById(R.id.tab_item_news).setOnClickListener(onTableClick);
		findViewById(R.id.tab_item_person).setOnClickListener(onTableClick);

		// -1 means no tab is shown yet, so the first selectTabItem has nothing to hide.
		currentTabId = -1;
		// Keys are the tab view ids. tab_items must hold the same ids, because selectTabItem looks
		// each id up in both maps.
		tab_fragments = new HashMap<>();
		DiscoverFragment3 df = new DiscoverFragment3();
		df.setOnMessageCountChangeListener(this);
		tab_fragments.put(R.id.tab_item_find, df);
		tab_fragments.put(R.id.tab_item_message, new MessageFragment());
		tab_fragments.put(R.id.tab_item_mail, new MailFragment());
		tab_fragments.put(R.id.tab_item_news, new NewInformationFragment());
		tab_fragments.put(R.id.tab_item_person, new PersonFragment());

		tab_items = new HashMap<>();
		addTabItem(R.id.tab_item_message);
		addTabItem(R.id.tab_item_find);
		addTabItem(R.id.tab_item_mail);
		addTabItem(R.id.tab_item_news);
		addTabItem(R.id.tab_item_person);

		// The discover tab is selected first. The other fragments stay unadded until their tab is
		// first clicked.
		selectTabItem(R.id.tab_item_find);
		Intent mainIntent = new Intent(this, DataService.class);
		startService(mainIntent);
		userIcon = (ImageView)findViewById(R.id.topbar_user_icon);
		userName = (TextView) findViewById(R.id.topbar_user_name);
		setAccountData();
		//在首页设置topbar的菜单
		popMenuItemList = new ArrayList<PopMenuItem>();
		popMenuItemList.add(new PopMenuItem(getString(R.string.menu_main_addfriend), MENU_ACTION_ADDFRIEND, -1));
		popMenuItemList.add(new PopMenuItem(getString(R.string.menu_main_carete_group), MENU_ACTION_CREATE_GROUP, -1));
		popMenuItemList.add(new PopMenuItem(getString(R.string.title_activity_org_create), MENU_ACTION_CREATE_ORG, -1));
		popMenuItemList.add(new PopMenuItem(getString(R.string.menu_main_scan), MENU_ACTION_SCAN, -1));
		tb_bopbar.setMenuItems(popMenuItemList);



		// Opening the session from the intent and reading the unread count both wait until the
		// application data has been loaded.
		getImApplication().runAfterInitData(new Runnable() {
			@Override
			public void run() {
				action(getIntent());
				setSessionMessageCount();	//在init数据结束后，再获取
			}
		});

		IntentFilter intentFilter = new IntentFilter("com.valdevio.im.INTENT_ACCOUNT_DATA_CHANGE");
		intentFilter.addAction("com.valdevio.im.INTENT_SESSION_CHANGE");
		// Higher priority than msgReceiver's 4, so in an ordered broadcast this receiver runs
		// first.
		intentFilter.setPriority(5);
		BroadcastHelper.registerReceiver(this, dataReceiver, intentFilter);
	}
	private ImageView userIcon;
	TextView userName;

	private void setAccountData(){
		if(userIcon != null && userName != null) {
			ImAccount account = getImApplication().getCurrentAccount();
			if (account != null) {
				ImageLoader.getInstance().displayImage(account.getHead150(), userIcon, ImageLoadUtils.getUserOpt());
				userName.setText(account.getShowName());
			}
		}
	}


	/**
	 * These values link popMenuItemList entries to the switch in onTopbarMenuItemClick. A new
	 * entry needs a case there.
	 */
	public static final int MENU_ACTION_SCAN = 1;
	public static final int MENU_ACTION_ADDFRIEND = 0;
	public static final int MENU_ACTION_CREATE_ORG = 3;
	public static final int MENU_ACTION_CREATE_GROUP = 2;


	@Override
	protected void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so incoming messages ring or vibrate only
		// while this screen is in front.
		IntentFilter intentFilter = new IntentFilter("com.valdevio.im.INTENT_IM_RECIVE");
		intentFilter.addAction("com.valdevio.im.INTENT_SESSION_ACTION");
		intentFilter.addAction("friend_data_reciver");
		intentFilter.setPriority(4);
		BroadcastHelper.registerReceiver(this, msgReceiver, intentFilter);
		checkFindCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BroadcastHelper.unregisterReceiver(this, msgReceiver);
	}

	private boolean tabChangeing = false;
	private void selectTabItem(int tabId){
		// Guards against a nested call starting a second transaction while one is being built.
		if(tabChangeing == false) {
			tabChangeing = true;
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			if (currentTabId > -1) {
				tab_items.get(currentTabId).setSelected(false);
				ft.hide(tab_fragments.get(currentTabId));
			}
			currentTabId = tabId;
			tab_items.get(currentTabId).setSelected(true);

			Fragment fragment = tab_fragments.get(currentTabId);
			// Adds the fragment on its first selection only. Later selections just show it.
			if (!fragment.isAdded()) {
				ft.add(R.id.mai_fragment, fragment, "tabFragment");
			}
			// Allows the commit even after the activity's state has been saved, at the cost of the
			// change possibly not being restored.
			ft.show(fragment).commitAllowingStateLoss();
			tabChangeing = false;
		}
	}

	private void addTabItem(int tabId){
		tab_items.put(tabId, findViewById(tabId));
	}

	private View.OnClickListener onTableClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectTabItem(v.getId());
		}
	};
	boolean waiting = false;	//是否需要等待

	/**
	 * 处理跳转action
	 * @param intent
	 */
	private void action(Intent intent){
		// During the welcome delay the jump is dropped, not queued. The delayed task calls
		// action(getIntent()) afterwards.
		if(waiting){
			//屏蔽跳转
			return;
		}
		ImSession item = (ImSession)intent.getSerializableExtra("n_session");
		MessageActionUtils.action(MainActivity.this, item);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		action(intent);
	}

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.valdevio.im.INTENT_IM_RECIVE".equals(intent.getAction())) {
				// Ends the ordered broadcast here, so receivers with a priority below 4 don't also
				// get the message.
				abortBroadcast();//把广播给终结了
				// The extra defaults to false, so a message rings unless the sender explicitly
				// asks for no tips.
				if(!intent.getBooleanExtra("chat_message_notips",false)) {
					playVibrateAndSoundRing();
				}
			} else if ("com.valdevio.im.INTENT_SESSION_ACTION".equals(intent.getAction())) {
				//会话操作在此不做处理
			}else if("friend_data_reciver".equals(intent.getAction())) {
				checkFindCount();
			}
			else if ("com.valdevio.im.INTENT_ACCOUNT_DATA_CHANGE".equals(intent.getAction())) {
				setAccountData();

			}
		}
	};

	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.valdevio.im.INTENT_ACCOUNT_DATA_CHANGE".equals(intent.getAction())) {
				setAccountData();
			}

			if ("com.valdevio.im.INTENT_SESSION_CHANGE".equals(intent.getAction())) {
				//更新新消息条数
				setSessionMessageCount();
			}
		}
	};

	/**
	 * The badge is capped at two digits: a count of 150 shows "99". Zero or a negative count hides
	 * it.
	 */
	private void setSessionMessageCount(){
		int count = ImSessionManager.getInstance().getMessageCount();
		if(count > 0){
			if(count > 99){
				count = 99;
			}
			txt_messageCount.setVisibility(View.VISIBLE);
			txt_messageCount.setText(String.valueOf(count));
		}
		else{
			txt_messageCount.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dataReceiver lives from onCreate to onDestroy, unlike msgReceiver, which lives from
		// onResume to onPause.
		BroadcastHelper.unregisterReceiver(this,dataReceiver);
	}

	private void checkFindCount(){


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen instead of finishing this activity, so the main
		// screen stays alive.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//返回键时回到桌面，不关闭首页
			Intent setIntent = new Intent(Intent.ACTION_MAIN);
			setIntent.addCategory(Intent.CATEGORY_HOME);
			setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(setIntent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_search:
				startActivity(new Intent(this, SearchActivity.class));
				break;
		}

	}

	@Override
	public void onTopbarBtnClick(int key) {
		// Every topbar button key opens search.
		startActivity(new Intent(this, SearchActivity.class));
	}

	@Override
	public void onTopbarMenuItemClick(int key) {
		switch (key){
			case MENU_ACTION_ADDFRIEND:
				startActivity(new Intent(this, AddFriendActivity.class));
				break;
			case MENU_ACTION_CREATE_GROUP:
				LinkUtils.openCreateGroup(this);
				break;
			case MENU_ACTION_CREATE_ORG:
				startActivity(new Intent(this, CreateOrgActivity.class));
				break;
			case MENU_ACTION_SCAN:
				startActivity(new Intent(this, QRScanActivity.class));
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PopMenuItem item = popMenuItemList.get(position);
		switch (item.getAction()){
			case MENU_ACTION_ADDFRIEND:
				startActivity(new Intent(this, AddFriendActivity.class));
				break;
		}
	}

	@Override
	public void onMessageCountChange(int count) {
		// The discover badge only toggles visibility. The count itself is not displayed.
		if(count > 0){
			txt_findCount.setVisibility(View.VISIBLE);
		}
		else{
			txt_findCount.setVisibility(View.GONE);
		}
	}

}
