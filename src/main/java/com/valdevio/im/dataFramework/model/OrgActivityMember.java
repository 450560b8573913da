/*
 * A member of an org activity, extending ImAccount with a member type, a sign-in flag, and the id
 * and name of the issue the member is assigned to.
 */
package com.valdevio.im.dataFramework.model;

/**
 * 组织活动成员
 * 
 */
public class OrgActivityMember extends ImAccount {

	/**
	 * 普通成员
	 */
	public static final int TYPE_NORMAL = 0;

	private int Type = TYPE_NORMAL;
	private int SignIn = 0;
	/**
	 * IssueKeyId and IssueName have no initializer, so they are null until set.
	 */
	private String IssueKeyId;
	private String IssueName;


    public String getIssueKeyId() {
        return IssueKeyId;
    }

    public void setIssueKeyId(String issueKeyId) {
        IssueKeyId = issueKeyId;
    }

	public String getIssueName() {
		return IssueName;
	}

	public void setIssueName(String issueName) {
		IssueName = issueName;
	}

	/**
	 * 成员类型
	 *
	 * @return
	 */
	public int getType() {
		return this.Type;
	}

	/**
	 * 成员类型
	 *
	 * @param type
	 *            type
	 */
	public void setType(int type) {
		Type = type;
	}

	/**
	 * 是否已签到(0未签到，1已签到)
	 *
	 * @return
	 */
	public int getSignIn() {
		return SignIn;
	}

	/**
	 * 是否已签到(0未签到，1已签到)
	 *
	 * @param signIn
	 */
	public void setSignIn(int signIn) {
		SignIn = signIn;
	}

	/**
	 * Only exactly 1 counts as signed in; 0 or any other code reads as not signed in.
	 */
	public boolean isSignIn() {
		return SignIn == 1;
	}
}
