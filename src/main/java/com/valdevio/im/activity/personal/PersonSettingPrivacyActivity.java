/*
 * Lets the user switch two account privacy flags, public visibility and being found through the
 * phone book, and saves each change to the server. The checkboxes start from the current account's
 * AccountSetting. Every toggle updates that shared object, marks it EDITSTATUS_NEW and starts a
 * SettingTask. The task uses the setting's saving flag and edit time so that a slow save does not
 * overwrite the status of a newer edit, then stores the setting back on the application.
 */
package com.valdevio.im.activity.personal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.AccountSetting;
import com.valdevio.im.dataFramework.model.queryResult.SettingResult;
import com.rj.framework.structs.ResultEx;

import java.util.Date;

public class PersonSettingPrivacyActivity extends ImActivityBase implements View.OnClickListener {

	private LinearLayout llnottoshare;// 1.不让他看自己
	private LinearLayout llnottosee;// 2.不看他的
	private CheckBox chk_public;
	private AccountSetting setting;
	private CheckBox chk_phonebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The setting must be loaded before the checkboxes are initialised from it below.
		setting = getImApplication().getCurrentAccount().getSetting();
		setContentView(R.layout.activity_person_setting_privacy);

		super.init();
		llnottoshare = (LinearLayout) findViewById(R.id.llnottoshare);
		llnottosee = (LinearLayout) findViewById(R.id.llnottosee);
		chk_public = (CheckBox) findViewById(R.id.person_setting_safe_public);
		chk_phonebook = (CheckBox) findViewById(R.id.person_setting_safe_phonebook);
		// The checked states are set before the listeners are attached, so this initial load does
		// not trigger a save.
		chk_public.setChecked(setting.checkIsPublic());
		chk_phonebook.setChecked(setting.checkIsFindNotes());

		chk_public.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The stored flag is inverted: checked (public) stores isPrivate 0 and unchecked
				// stores 1. findNotes below is stored directly, 1 when checked.
				setting.setIsPrivate(isChecked?0:1);
				setting.setEditedStatue(AccountSetting.EDITSTATUS_NEW);
				new SettingTask().execute();
			}
		});

		chk_phonebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setting.setFindNotes(isChecked?1:0);
				setting.setEditedStatue(AccountSetting.EDITSTATUS_NEW);
				new SettingTask().execute();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llnottoshare:
				Intent intentnottoshare = new Intent(this, PersonSettingPrivacyNotToShareActivity.class);
				startActivity(intentnottoshare);
				break;
			case R.id.llnottosee:
				Intent intentnottosee = new Intent(this, PersonSettingPrivacyNotToSeeActivity.class);
				startActivity(intentnottosee);
				break;
			default:
				break;
		}
	}

	/**
	 * 保存设置信息
	 */
	class SettingTask extends AsyncTask<Void, Void, ResultEx> {

		@Override
		protected ResultEx doInBackground(Void... voids) {
			// A save runs only when there is an unsaved edit and no other save is in progress. A
			// task started during a save returns at once, and the edit keeps status NEW.
			if (setting.getEditedStatue() == AccountSetting.EDITSTATUS_NEW && !setting.isSaveing()) {
				Date date = setting.getEditTime();
				setting.setSaveing(true);
				SettingResult result = ImAccountManager.getInstance().saveSettingToService(setting);
				// only update the status if nothing was edited while saving
				if (date.getTime() == setting.getEditTime().getTime()) {
					if (result != null && result.isSuccess()) {
						setting.setEditedStatue(AccountSetting.EDITSTATUS_NONE);
					} else {
						setting.setEditedStatue(AccountSetting.EDITSTATUS_NEW);
					}
				}
				// The saving flag is cleared, and the setting is written back to the application,
				// whether the save succeeded or not.
				setting.setSaveing(false);
				getImApplication().setAccountSetting(setting);
			}

			// No onPostExecute is defined, so the user sees nothing when the save finishes.
			return null;
		}
	}
}
