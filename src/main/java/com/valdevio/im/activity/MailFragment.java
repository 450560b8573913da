/*
 * Shows the contact screen: a fixed block of four menu entries plus the user's friends sorted by
 * name, with a letter side bar bound to the same list. Friends are loaded when the activity is
 * created and reloaded whenever the contact-change broadcast arrives; the receiver registered in
 * onActivityCreated is removed in onDestroy. Tapping a menu entry opens its screen, and tapping a
 * friend opens that account's card. Long-pressing a friend offers deletion: the chosen account is
 * stored in deleteAccount before asyncWork is called, doInBackground deletes it and onPostExecute
 * reports the outcome in a toast.
 */
package com.valdevio.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.account.NewFriendManagerActivity;
import com.valdevio.im.activity.attention.AttentionActivity;
import com.valdevio.im.activity.group.MyGroupListActivity;
import com.valdevio.im.activity.organization.MyOrganizationListActivity;
import com.valdevio.im.adapter.ContactAdapter;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.sideBar.LetterSideBarView;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class MailFragment extends ImFragmentBase implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	private LetterSideBarView sidebar;
	private ListView lv_contact;
	private ContactAdapter contactAdapter;
	private ImAccountList contactList;
	private ImAccountManager accountManager;
	private List<MenuItem> menuList;
	private ImSessionManager sessionManager;
	/**
	 * Keys 0 to 3 identify the fixed menu entries and are matched by the switch in onItemClick, so
	 * they must stay distinct; the string key identifies the long-press action.
	 */
	public final static int MENU_KEY_ATTENTION = 3;

	public final static int MENU_KEY_GROUP = 2;

	public final static int MENU_KEY_ORGANIZATION = 1;

	public final static int MENU_KEY_ADDFRIEND = 0;

	public final static String MENU_KEY_DELETEFRIEND = "delete_friend";

	public MailFragment() {
		// Required empty public constructor
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//添加固定的菜单
		menuList = new ArrayList<MenuItem>();
		// Built in onCreate so the list exists before onActivityCreated hands it to the adapter;
		// an entry whose key has no case in onItemClick does nothing when tapped.
		menuList.add(new MenuItem(MENU_KEY_ADDFRIEND, R.drawable.newfriends, getString(R.string.contact_menu_newfriend), null));
		menuList.add(new MenuItem(MENU_KEY_ORGANIZATION, R.drawable.icon_org, getString(R.string.contact_menu_organization), null));
		menuList.add(new MenuItem(MENU_KEY_GROUP, R.drawable.groups, getString(R.string.contact_menu_group), null));
		menuList.add(new MenuItem(MENU_KEY_ATTENTION, R.drawable.attention, getString(R.string.contact_menu_attention), null));

		//长按弹出菜单
		longClickMenuItems = new ArrayList<KeyValueItem>();
		// The long-press dialog looks its items up by position in this list.
		longClickMenuItems.add(new KeyValueItem(MENU_KEY_DELETEFRIEND, getString(R.string.menu_delete_frient)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mail, container, false);
		sidebar = (LetterSideBarView) view.findViewById(R.id.sidebar);
		lv_contact = (ListView) view.findViewById(R.id.contact_list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		accountManager = ImAccountManager.getInstance();
		sessionManager = ImSessionManager.getInstance();
		// One list instance is shared with the adapter; setupData refills it in place, so the
		// adapter and side bar never need a new reference.
		contactList = new ImAccountList();

		contactAdapter = new ContactAdapter(this.getActivity(), contactList, menuList, false);
		lv_contact.setAdapter(contactAdapter);
		sidebar.setAdapter(contactAdapter);
		sidebar.setAdapterView(lv_contact);
		lv_contact.setOnItemClickListener(this);
		lv_contact.setOnItemLongClickListener(this);

		IntentFilter intentFilter = new IntentFilter("com.valdevio.im.INTENT_CONTACT_CHANGE");
		// Paired with the unregister call in onDestroy.
		BroadcastHelper.registerReceiver(getActivity(), msgReceiver, intentFilter);

		// First load; later reloads come only from the broadcast receiver.
		setupData();
	}

	private void setupData() {
		// A null result leaves the current list untouched; otherwise the list is replaced,
		// re-sorted by name and the adapter is told to redraw.
		accountManager.getMyFriendObservable(false).subscribe(new Action1<ImAccountList>() {
			@Override
			public void call(ImAccountList imAccounts) {
				if (imAccounts != null) {
					contactList.clear();
					contactList.addAll(imAccounts);
					contactList.sortByName();
					contactAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private List<KeyValueItem> longClickMenuItems;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A row is either a fixed MenuItem or a friend; the friend case reads the account through
		// getAccount instead.
		Object selectedItem = contactAdapter.getItem(position);
		if(selectedItem instanceof MenuItem){
			MenuItem selectedMenuItem = (MenuItem) selectedItem;
			int itemKey = selectedMenuItem.getKey();
			switch (itemKey){
				case MENU_KEY_ADDFRIEND:
					Intent intent = new Intent(getActivity(), NewFriendManagerActivity.class);
					startActivity(intent);
					break;
				case MENU_KEY_ORGANIZATION:
					Intent intent1 = new Intent(getActivity(), MyOrganizationListActivity.class);
					startActivity(intent1);
					break;
				case MENU_KEY_GROUP:
					Intent intent2 = new Intent(getActivity(), MyGroupListActivity.class);
					startActivity(intent2);
					break;
				case MENU_KEY_ATTENTION:
					startActivity(new Intent(getActivity(), AttentionActivity.class));
					break;
			}
		}
		else{
			// Any row that is not a MenuItem is treated as an account and opened as a card.
			final ImAccount item = contactAdapter.getAccount(position);
			LinkUtils.openAccountCard(getActivity(),item);
		}
	}

	/**
	 * Voip account of the friend the user confirmed for deletion; read later by doInBackground.
	 */
	private String deleteAccount;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows that yield an account show the delete dialog.
		final ImAccount item = contactAdapter.getAccount(position);
		if(item != null){
			new DialogEx.SelectBuilder(getActivity())
					.setTitle(this.getString(R.string.dialog_title_tips))
					.setItems(longClickMenuItems, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							//点击不同的菜单
							if(MENU_KEY_DELETEFRIEND.equals(longClickMenuItems.get(position).getKey())){
								showConfirm(getString(R.string.tips_delete_friend), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Set at confirmation time so the background deletion uses
										// this exact friend.
										deleteAccount = item.getVoipAccount();
										asyncWork();
									}
								});
							}
						}
					}).create().show();
		}
		// Returning true consumes the long press, so Android does not also deliver a normal click
		// for it.
		return true;
	}

	@Override
	protected ResultEx doInBackground(int action, Object... params) {
		ResultEx ret = null;
		// The action code and params are ignored; every background run deletes whatever
		// deleteAccount holds.
		ret = accountManager.deleteFriend(deleteAccount);
		return ret;
	}

	@Override
	protected void onPostExecute(int action, ResultEx result) {
		super.onPostExecute(action, result);
		// A null result counts as failure, so the error toast is shown.
		if (result != null && result.isSuccess()) {
			showToast(getString(R.string.tips_delete_friend_success));
		} else {
			showToast(getString(R.string.tips_delete_friend_error));
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-checks the action even though the filter only admits it; any match triggers a
			// full reload.
			if ("com.valdevio.im.INTENT_CONTACT_CHANGE".equals(intent.getAction())) {
				setupData();

			}
		}
	};


	@Override
	public void onDestroy() {
		super.onDestroy();
		BroadcastHelper.unregisterReceiver(getActivity(),msgReceiver);
	}
}
