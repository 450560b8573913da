/*
 * Manages a grid of accounts chosen for this privacy list, followed by an add tile and a delete
 * tile. Add opens UserSelectActivity with the keys already listed as an exclude array. The
 * accounts it returns are merged into accountsall, and the grid adapter is rebuilt from that list.
 * Delete switches the adapter into edit state, in which tapping a deleteable account runs
 * ActionTask to drop every entry with that key id. Tapping a tile or empty grid space leaves edit
 * state.
 */
package com.valdevio.im.activity.personal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.common.UserSelectActivity;
import com.valdevio.im.adapter.AccountMemberAdapter;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.util.LanguageUtils;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PersonSettingPrivacyNotToSeeActivity extends ImActivityBase implements AdapterView.OnItemClickListener {

	private GridView gv_members;
	private List<MenuItem> memberMenus;
	private int loadType = LOAD_TYPE_DISK;
	public static final int LOAD_TYPE_DISK = 0;
	public static final int LOAD_TYPE_SERVICE = 1;
	private AccountMemberAdapter adapter;
	/**
	 * accounts holds the latest batch returned by the selector; accountsall accumulates every
	 * batch and backs the grid.
	 */
	List<ImAccount> accounts;
	List<ImAccount> accountsall;
	public static final int MENU_KEY_MENBER_ADD = 0;
	public static final int MENU_KEY_MENBER_DELETE = 1;
	/**
	 * Used as the request code when starting the selector, and matched in onActivityResult.
	 */
	public static final int RESULT_CODE_INVITE_ACCOUNT = 20000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_setting_privacy_notsee);

		super.init();
		gv_members = (GridView) findViewById(R.id.group_members);
		gv_members.setOnItemClickListener(this);
		gv_members.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// In edit mode, a touch where pointToPosition finds no item leaves edit mode.
				// Returning false lets the grid still handle the touch and its item clicks.
				if (adapter.isEditState()) {
					if (gv_members.pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
						// 点击背景，还原状态
						adapter.setEditState(false);
					}
				}
				return false;
			}
		});

		setupMenber();
	}

	private void setupMenber() {
		this.memberMenus = new ArrayList<MenuItem>();
		// The tiles are keyed by MENU_KEY_* so onItemClick can tell add from delete. Their text
		// fields are empty.
		memberMenus.add(new MenuItem(MENU_KEY_MENBER_ADD, R.drawable.addpicture, "", ""));
		memberMenus.add(new MenuItem(MENU_KEY_MENBER_DELETE, R.drawable.subpicture, "", ""));

		// The grid starts with no accounts, only the two tiles.
		adapter = new AccountMemberAdapter(this, new ArrayList<>(), memberMenus);
		this.gv_members.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: tapping the delete tile outside edit state turns edit state on. A later tap on
		// a deleteable account removes it, while a tap on either tile just turns edit state off.
		Object item = adapter.getItem(position);
		if (item instanceof MenuItem) {
			if (adapter.isEditState()) {
				adapter.setEditState(false);
			} else {
				MenuItem menu = (MenuItem) item;
				if (menu.getKey() == MENU_KEY_MENBER_ADD) {
					addMember();
				} else {
					adapter.setEditState(true);
				}
			}
		} else {
			if (adapter.isEditState()) {
				ImAccount account = (ImAccount) item;
				if (account.deleteable()) {
					new ActionTask(ActionTask.ACTION_MEMBER_KILLOF).execute(account);
				}
			} else {
				ImAccount im = (ImAccount) item;
				// Outside edit state, an account tap opens that account's card.
				LinkUtils.openAccountCard(this, im, LanguageUtils.getLanguageKeys().GroupSearch);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_CODE_INVITE_ACCOUNT && resultCode == RESULT_OK) {
			// On the first result, accountsall becomes the returned list itself. Later results are
			// appended to it.
			accounts = (List<ImAccount>) data.getSerializableExtra("accounts");
			if (accountsall != null) {
				accountsall.addAll(accounts);
			} else {
				accountsall = accounts;
			}
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addMember() {
		Intent intent = new Intent(this, UserSelectActivity.class);
		if (accountsall != null) {
			// Example: with accounts keyed a and b listed, the exclude extra is {"a","b"}. toArray
			// allocates a right-sized array because the one passed in is empty. Before any account
			// is added, no exclude extra is sent.
			List<String> memberKeys = new ArrayList<>();
			for (ImAccount item : accountsall) {
				memberKeys.add(item.getKeyId());
			}
			String[] exclude = new String[] {};

			exclude = memberKeys.toArray(exclude);
			intent.putExtra("exclude", exclude);
		}
		startActivityForResult(intent, RESULT_CODE_INVITE_ACCOUNT);
	}

	private void loadData() {
		loadType = LOAD_TYPE_DISK;
		asyncWork();
	}

	@Override
	protected ResultEx doInBackground(int action, Object... params) {

		return null;
	}

	@Override
	protected void onPostExecute(int action, ResultEx result) {
		super.onPostExecute(action, result);
		// The adapter is replaced rather than notified because the first adapter was created over
		// its own empty list, not over accountsall.
		if (accountsall != null) {
			adapter = new AccountMemberAdapter(this, accountsall, memberMenus);
			gv_members.setAdapter(adapter);
		}
	}

	/**
	 * Carries out a member action chosen by the action code. ACTION_MEMBER_KILLOF is the only
	 * action handled.
	 */
	public class ActionTask extends AsyncTask<Object, Void, ResultEx> {
		public static final int ACTION_MEMBER_KILLOF = 2;
		private int action;
		private ImAccount target;

		ActionTask(int action) {
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			showProgress(true);
		}

		@Override
		protected ResultEx doInBackground(Object... params) {
			ResultEx result = new ResultEx();
			if (action == ACTION_MEMBER_KILLOF) {
				// target is kept in a field so onPostExecute, on the UI thread, knows which
				// account to remove.
				target = (ImAccount) params[0];
			}
			// The result is not used, and onPostExecute removes the account and refreshes the grid.
			return null;
		}

		@Override
		protected void onPostExecute(ResultEx result) {
			showProgress(false);
			if (accountsall != null) {
				if (target != null) {
					// The loop matches by key id, not by object identity, and removes every match,
					// so duplicate entries for the account all go. Removing through the iterator
					// avoids a ConcurrentModificationException.
					Iterator<ImAccount> iterator = accountsall.iterator();
					while (iterator.hasNext()) {
						ImAccount item = iterator.next();
						if (item.getKeyId().equals(target.getKeyId())) {
							iterator.remove();
						}
					}
				}
				// Tells the current adapter its data changed so the grid redraws.
				adapter.notifyDataSetChanged();
			}

		}

	}

}
