/*
 * Shows the current account's sound and vibration reminder flags as two checkboxes and saves each
 * toggle to the server. Toggling a box writes 1 or 0 into the shared AccountSetting, marks it as
 * newly edited and starts a SettingTask. The task uploads the setting off the main thread, clears
 * the edited mark only when the save succeeds, and hands the setting back to the application.
 */
package com.valdevio.im.activity.personal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.AccountSetting;
import com.valdevio.im.dataFramework.model.queryResult.SettingResult;
import com.rj.framework.structs.ResultEx;

import java.util.Date;

public class PersonSettingRemindActivity extends ImActivityBase {

	private CheckBox chk_sound;
	private CheckBox chk_vibration;
	private AccountSetting setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_setting_remind);
		this.init();
	}

	@Override
	public void init() {
		super.init();
		
		this.chk_sound = (CheckBox)this.findViewById(R.id.person_setting_remind_sound);
		this.chk_vibration = (CheckBox)this.findViewById(R.id.person_setting_remind_vibration);
		this.setting = this.getImApplication().getCurrentAccount().getSetting();
		
		
		// A stored value of 1 checks the box and any other value leaves it unchecked. The
		// listeners are attached only after this, so restoring the initial state does not start a
		// save.
		this.chk_sound.setChecked(this.setting.getPlayVoice() == 1);
		this.chk_vibration.setChecked(this.setting.getPlayShock() == 1);
		
		this.chk_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setting.setPlayVoice(isChecked ? 1 : 0);
				setting.setEditedStatue(AccountSetting.EDITSTATUS_NEW);
				new SettingTask().execute();
			}
		});
		
		this.chk_vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setting.setPlayShock(isChecked ? 1 : 0);
				setting.setEditedStatue(AccountSetting.EDITSTATUS_NEW);
				new SettingTask().execute();
			}
		});
	}
	
	
	class SettingTask extends AsyncTask<Void, Void, ResultEx>
	{
		
		@Override
		protected ResultEx doInBackground(Void... params) {
			
			// A task started while another save is still running does nothing, so the status stays
			// new and the change waits for a later save.
			if (setting.getEditedStatue() == AccountSetting.EDITSTATUS_NEW && setting.isSaveing() == false)
			{
				Date date = setting.getEditTime();
				setting.setSaveing(true);
				SettingResult result = ImAccountManager.getInstance().saveSettingToService(setting);
				// only update the status if the setting was not edited again while saving
				if (date.getTime() == setting.getEditTime().getTime())
				{
					// A null or failed result keeps the status new, so the change stays marked as
					// unsaved.
					if (result != null && result.isSuccess())
						setting.setEditedStatue(AccountSetting.EDITSTATUS_NONE);
					else
						setting.setEditedStatue(AccountSetting.EDITSTATUS_NEW);
				}
				setting.setSaveing(false);
				// The setting goes back to the application whether or not the save succeeded.
				PersonSettingRemindActivity.this.getImApplication().setAccountSetting(setting);
			}
			
			
			return null;
		}
	}
}
