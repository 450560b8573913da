/*
 * Holds the check code and login page URL for the management backend, with empty defaults. It is
 * Serializable but does not extend ModelBase, so it has no key or sort fields.
 */
package com.valdevio.im.dataFramework.model;

import java.io.Serializable;

/**
 * 管理后台登录信息
 * 
 */
public class OrgControlLoginInfo implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String CheckCode = "";
	private String LoginUrl = "";

	/**
	 * 检测码
	 *
	 * @return
	 */
	public String getCheckCode() {
		return this.CheckCode;
	}

	/**
	 * 检测码
	 *
	 * @param checkCode
	 *            CheckCode
	 */
	public void setCheckCode(String checkCode) {
		CheckCode = checkCode;
	}

	/**
	 * 登录页面地址
	 *
	 * @return
	 */
	public String getLoginUrl() {
		return this.LoginUrl;
	}

	/**
	 * 登录页面地址
	 *
	 * @param loginUrl
	 *            LoginUrl
	 */
	public void setLoginUrl(String loginUrl) {
		LoginUrl = loginUrl;
	}

}
