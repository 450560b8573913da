/*
 * Gathers three separately settable parts on top of ResultEx: the LoginAccount as item, an
 * AppVersion and an AccountSetting. Each part stays null until its own setter runs, so a caller
 * reading one part can't assume the others were filled.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.AccountSetting;
import com.valdevio.im.dataFramework.model.AppVersion;
import com.valdevio.im.dataFramework.model.LoginAccount;
import com.rj.framework.structs.ResultEx;

public class LoginResult extends ResultEx {

	private LoginAccount item=null;
	
	private AppVersion appVer;
	
	private AccountSetting setting;

	public LoginAccount getItem() {
		return item;
	}

	public void setItem(LoginAccount item) {
		this.item = item;
	}

	public AccountSetting getSetting() {
		return setting;
	}

	public void setSetting(AccountSetting setting) {
		this.setting = setting;
	}

	public AppVersion getAppVer() {
		return appVer;
	}

	public void setAppVer(AppVersion appVer) {
		this.appVer = appVer;
	}

}
