/*
 * Models an organization activity: name, description, person in charge, status, dates, icon,
 * donation and open flags, and optional issue, comment and photo lists. Its ModelBase key is the
 * activity id joined with ParentAccount, so the same activity under different accounts gets
 * different keys. getStatusString and buildDescriptionSring use an Android Context to turn the
 * status and fields into localized text, and getIssueString joins the issue names with commas.
 * clone returns a shallow copy that shares the list objects with the original.
 */
package com.valdevio.im.dataFramework.model;

import android.content.Context;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.list.CommentList;
import com.valdevio.im.dataFramework.model.list.OrgActivityIssueList;

import java.util.UUID;

/**
 * 组织活动
 * 
 */
public class OrgActivity extends ModelBase implements Cloneable{

	/**
	 * 普通
	 */
	public static final int TYPE_NORMAL = 0;

	/**
	 * 公益
	 */
	public static final int TYPE_CHARITY = 1;

	/**
	 * 未开始
	 */
	public static final int STATUS_UNSTART = 0;
	/**
	 * 已开始
	 */
	public static final int STATUS_STARTED = 1;
	/**
	 * 已结束
	 */
	public static final int STATUS_ENDED = 2;

	private String KeyId = "";
	private String Name = "";
	private String Description = "";
	private String Charge = "";
	/**
	 * Status and Type are stored as int, but their getters return long; comparisons with the int
	 * constants still work through widening.
	 */
	private int Status = STATUS_UNSTART;
	private String StartDate = "";
	private String EndDate = "";
	private String Icon = "";
	private int Type = TYPE_NORMAL;
	private String ParentId = "";
	private String RecordTime = "";
	private String Picture = "";
	/**
	 * Address and OrgName have no initializer, so they are null until set, unlike the other
	 * strings, which start empty.
	 */
	private String Address;

	private String OrgName;

	private boolean Signuped = false;
    private boolean IsSignIned = false;

	/**
	 * ParentAccount is part of getRecordKeyId, so changing it changes this activity's key.
	 */
	private String ParentAccount = "";// 朋友圈Id
	/**
	 * IsDonation and IsOpen are int flags; checkIsDonation and checkIsOpen treat only exactly 1 as
	 * true.
	 */
	private int IsDonation = 0;

    private int IsOpen = 0;

	private String UTCTime = "";// UTC时间

	/**
	 * Photos, issueList and commentList are null until their setters run; the issue-list methods
	 * below check for null before looping.
	 */
	private AttachmentList Photos;

	/**
	 * 事项列表
	 */
	private OrgActivityIssueList issueList;

	private CommentList commentList;

	/**
	 * A random key is drawn and ParentAccount is still empty, so the record key at first equals
	 * KeyId.
	 */
	public OrgActivity() {
		this.KeyId = UUID.randomUUID().toString();
	}

	/**
	 * For an activity whose id is already known; the other fields keep their defaults.
	 */
	public OrgActivity(String keyId) {
		this.KeyId = keyId;
	}

	@Override
	public Object getKeyFieldValue() {
		return this.getRecordKeyId();
	}

    public String getRecordKeyId() {
        // Joined with no separator; for example, KeyId "a1" with ParentAccount "p9" gives "a1p9".
        return this.KeyId + this.ParentAccount;
    }

	public String getKeyId() {
		return this.KeyId;
	}

	public void setKeyId(String value) {
		this.KeyId = value;
	}

	/**
	 * 名称
	 *
	 * @return
	 */
	public String getName() {
		return this.Name;
	}

	/**
	 * 名称
	 *
	 * @param value
	 */
	public void setName(String value) {
		this.Name = value;
	}

	/**
	 * 说明
	 *
	 * @return
	 */
	public String getDescription() {
		return this.Description;
	}

	/**
	 * 说明
	 *
	 * @param value
	 */
	public void setDescription(String value) {
		this.Description = value;
	}



	/**
	 * 负责人
	 *
	 * @return
	 */
	public String getCharge() {
		return this.Charge;
	}

	/**
	 * 负责人
	 *
	 * @param value
	 */
	public void setCharge(String value) {
		this.Charge = value;
	}

	/**
	 * 状态
	 *
	 * @return
	 */
	public long getStatus() {
		return this.Status;
	}

	/**
	 * 状态
	 *
	 * @param value
	 */
	public void setStatus(int value) {
		this.Status = value;
	}

	public String getStartDate() {
		return this.StartDate;
	}

	/**
	 * 开始时间
	 *
	 * @param value
	 */
	public void setStartDate(String value) {
		this.StartDate = value;
	}


	/**
	 * 结束时间
	 *
	 * @return
	 */
	public String getEndDate() {
		return this.EndDate;
	}

	/**
	 * 结束时间
	 *
	 * @param value
	 */
	public void setEndDate(String value) {
		this.EndDate = value;
	}

	/**
	 * 图标
	 *
	 * @return
	 */
	public String getIcon() {
		return this.Icon;
	}

	/**
	 * 图标
	 *
	 * @param value
	 */
	public void setIcon(String value) {
		this.Icon = value;
	}

	/**
	 * 类型
	 *
	 * @return
	 */
	public long getType() {
		return this.Type;
	}

	/**
	 * 类型
	 *
	 * @param value
	 */
	public void setType(int value) {
		this.Type = value;
	}

	public String getParentId() {
		return this.ParentId;
	}

	/**
	 * 朋友圈id
	 *
	 * @param value
	 */
	public void setParentId(String value) {
		this.ParentId = value;
	}

	/**
	 * 记录时间
	 *
	 * @return
	 */
	public String getRecordTime() {
		return this.RecordTime;
	}

	/**
	 * 记录时间
	 *
	 * @param value
	 */
	public void setRecordTime(String value) {
		this.RecordTime = value;
	}

	/**
	 * 相册id
	 *
	 * @return
	 */
	public String getPicture() {
		return this.Picture;
	}

	/**
	 * 相册id
	 *
	 * @param value
	 */
	public void setPicture(String value) {
		this.Picture = value;
	}

	public boolean isSignuped() {
		return Signuped;
	}

	public void setSignuped(boolean signuped) {
		Signuped = signuped;
	}

	public OrgActivityIssueList getIssueList() {
		return issueList;
	}

	public void setIssueList(OrgActivityIssueList issueList) {
		this.issueList = issueList;
	}

	public CommentList getCommentList() {
		return commentList;
	}

	public void setCommentList(CommentList commentList) {
		this.commentList = commentList;
	}

	public String getStatusString(Context context) {
		String result = "";

		// Any status outside the three constants leaves the result as an empty string.
		switch (Status){
			case STATUS_UNSTART:
				result = context.getString(R.string.activity_orgactivity_status_preparation);
				break;
			case STATUS_STARTED:
				result = context.getString(R.string.activity_orgactivity_status_progress);
				break;
			case STATUS_ENDED:
				result = context.getString(R.string.activity_orgactivity_status_finish);
				break;
		}

		return result;
	}

	public String buildDescriptionSring(Context context) {
		StringBuilder builder = new StringBuilder();

		// The description label and text are always written first, each section ending with CRLF.
		builder.append(context.getString(R.string.title_orgactivity_description));
		builder.append(getDescription());
		builder.append("\r\n");

		// Only TYPE_NORMAL activities add the person in charge and the issue names; any other type
		// yields the description alone.
		if (getType() == TYPE_NORMAL) {

			builder.append(context.getString(R.string.title_orgactivity_charger));
			builder.append(getCharge());
			builder.append("\r\n");

			if (getIssueList() != null) {
				builder.append(context.getString(R.string.title_orgactivity_issue));
				for (OrgActivityIssue issue : getIssueList()) {
					builder.append(issue.getName()).append(",");
				}

				// Removes the trailing comma. The size check matters: with an empty list it stops
				// the last character of the issue label from being cut instead.
				if (getIssueList().size() > 0) {
					builder.deleteCharAt(builder.length() - 1);
				}
			}
		}

		return builder.toString();
	}

	public String getIssueString() {
		String result = "";
		// For example, issues named "A" and "B" give "A,B"; a null or empty list returns "".
		if (getIssueList() != null && !getIssueList().isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (OrgActivityIssue issue : getIssueList()) {
				builder.append(issue.getName()).append(",");
			}

			if (getIssueList().size() > 0) {
				builder.deleteCharAt(builder.length() - 1);
			}

			result = builder.toString();
		}

		return result;
	}


	public String getOrgName() {
		return OrgName;
	}

	public void setOrgName(String orgName) {
		OrgName = orgName;
	}




	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}


	public String getParentAccount() {
		return ParentAccount;
	}

	public void setParentAccount(String parentAccount) {
		ParentAccount = parentAccount;
	}

	public int getIsDonation() {
		return IsDonation;
	}

	public void setIsDonation(int isDonation) {
		IsDonation = isDonation;
	}

    public boolean isSignIned() {
        return IsSignIned;
    }

    public void setIsSignIned(boolean isSignIned) {
        IsSignIned = isSignIned;
    }

	public boolean checkIsDonation() {
		return IsDonation == 1;
	}

	public String getUTCTime() {
		return UTCTime;
	}

	public void setUTCTime(String UTCTime) {
		this.UTCTime = UTCTime;
	}

	public AttachmentList getPhotos() {
		return Photos;
	}

	public void setPhotos(AttachmentList photos) {
		Photos = photos;
	}

    @Override
    public OrgActivity clone() {
        OrgActivity item = null;
        try {
            // Object.clone copies the fields shallowly, so Photos, issueList and commentList are
            // the same objects in the copy and the original. The class implements Cloneable, so
            // this call does not throw here.
            item = (OrgActivity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }

    public int getIsOpen() {
        return IsOpen;
    }

    public void setIsOpen(int isOpen) {
        IsOpen = isOpen;
    }

    public boolean checkIsOpen(){
        return IsOpen==1;
    }

    /**
     * Stores true as 1 and false as 0, matching what checkIsOpen tests for.
     */
    public void setIsOpen(boolean value) {
        IsOpen = value?1:0;
    }
}
