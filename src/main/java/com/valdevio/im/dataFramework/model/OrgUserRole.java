/*
 * Holds a user's role in an organization as a role id, a name and a comma-separated rights string,
 * with constants naming the right values; getRightsValues splits that string into separate rights.
 */
package com.valdevio.im.dataFramework.model;

import android.text.TextUtils;

public class OrgUserRole {

	public static final String RIGHT_MEETING_MANAGER = "messagemanager";
	public static final String RIGHT_ACTIVITY_MANAGER = "activitymanager";
	public static final String RIGHT_APPMSG_MANAGER = "appmsgmanager";
	public static final String RIGHT_APPLY_MANAGER = "applymanager";
	
	public static final String RIGHT_LOGIN_WEB = "loginweb";
	public static final String RIGHT_APPLY_USER = "applyuser";
	
	private String RoleId;
	private String RoleName;
	private String Rights;
	
	public String getRoleId() {
		return RoleId;
	}
	public void setRoleId(String roleId) {
		RoleId = roleId;
	}
	public String getRoleName() {
		return RoleName;
	}
	public void setRoleName(String roleName) {
		RoleName = roleName;
	}
	public String getRights() {
		return Rights;
	}
	public void setRights(String rights) {
		Rights = rights;
	}
	
	public String[] getRightsValues()
	{
		// A null or empty Rights gives an empty array rather than an array holding one empty
		// string; for example "loginweb,applyuser" splits into two entries.
		if(TextUtils.isEmpty(Rights))
		{
			return new String[0];
		}
		return Rights.split(",");
	}
}
