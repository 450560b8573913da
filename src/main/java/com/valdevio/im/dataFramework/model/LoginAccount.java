/*
 * Extends ImAccount with an AccountSetting that getSetting recreates when null, so callers always
 * receive a settings object.
 */
package com.valdevio.im.dataFramework.model;

public class LoginAccount extends ImAccount{
	private static final long serialVersionUID = 1L;
	
	
	//账号设置
	private AccountSetting setting = new AccountSetting();
	public AccountSetting getSetting() {
		if(this.setting == null){
			this.setting = new AccountSetting();
		}
		return setting;
	}
	public void setSetting(AccountSetting setting) {
		this.setting = setting;
	}
	
	
}
