/*
 * Carries one AccountSetting with a ResultEx; its accessors are named getSetting and setSetting
 * although the field is item.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.AccountSetting;
import com.rj.framework.structs.ResultEx;

public class SettingResult extends ResultEx {

	private AccountSetting item;

	public AccountSetting getSetting() {
		return item;
	}

	public void setSetting(AccountSetting item) {
		this.item = item;
	}


	
	
	
}
