/*
 * Holds one group record: a generated key, name, icon, description, several int flags and levels,
 * an owner organization id, timestamps kept as strings, two counters and a nested TiebaRight
 * permission object. Most setters assign only when the reference or value differs, while the
 * counters and Right are assigned directly. getRight creates an empty TiebaRight on first access,
 * so callers can read permissions without a null check.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

/**
 * 群组
 */
public class Tieba extends ModelBase{

	private String KeyId = "";

	public Tieba() {
		// A random UUID is the key until setKeyId replaces it.
		KeyId = UUID.randomUUID().toString();
	}

	public Object getKeyFieldValue() {
		return KeyId;
	}
	public String getKeyId() {
		return KeyId;
	}
	public void setKeyId(String value) {
		if (this.KeyId != value) {
			this.KeyId = value;
		}
	}

	private String Name = "";
	public String getName() {
		return Name;
	}
	public void setName(String value) {
		if (this.Name != value) {
			this.Name = value;
		}
	}

	private String Icon = "";
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String value) {
		if (this.Icon != value) {
			this.Icon = value;
		}
	}

	private String Contents = "";
	public String getContents() {
		return Contents;
	}
	public void setContents(String value) {
		if (this.Contents != value) {
			this.Contents = value;
		}
	}

	/**
	 * This flag and the later int switches are stored as raw ints; no method in this class
	 * interprets their values.
	 */
	private int IsPass = 0;
	public int getIsPass() {
		return IsPass;
	}
	public void setIsPass(int value) {
		if (this.IsPass != value) {
			this.IsPass = value;
		}
	}

	private int IsTrue = 0;

	public int getIsTrue() {
		return IsTrue;
	}

	public void setIsTrue(int value) {
		if (this.IsTrue != value) {
			this.IsTrue = value;
		}
	}

	private int IsFromOrg = 0;

	public int getIsFromOrg() {
		return IsFromOrg;
	}

	public void setIsFromOrg(int value) {
		if (this.IsFromOrg != value) {
			this.IsFromOrg = value;
		}
	}

	private String OrgId = "";
	public String getOrgId() {
		return OrgId;
	}

	public void setOrgId(String value) {
		if (this.OrgId != value) {
			this.OrgId = value;
		}
	}

	private int DisplayLevel = 0;
	public int getDisplayLevel() {
		return DisplayLevel;
	}
	public void setDisplayLevel(int value) {
		if (this.DisplayLevel != value) {
			this.DisplayLevel = value;
		}
	}


	private int IsRecommend = 0;
	public int getIsRecommend() {
		return IsRecommend;
	}
	public void setIsRecommend(int value) {
		if (this.IsRecommend != value) {
			this.IsRecommend = value;
		}
	}

	/**
	 * Create and modify times are stored as raw strings; nothing here parses or formats them.
	 */
	private String CreateTime = "";
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String value) {
		if (this.CreateTime != value) {
			this.CreateTime = value;
		}
	}

	private String ModifyTime = "";
	public String getModifyTime() {
		return ModifyTime;
	}

	public void setModifyTime(String value) {
		if (this.ModifyTime != value) {
			this.ModifyTime = value;
		}
	}

	private int SocialType = 0;
	public int getSocialType() {
		return SocialType;
	}

	public void setSocialType(int value) {
		if (this.SocialType != value) {
			this.SocialType = value;
		}
	}

	private int MemberTopicOnly = 0;
	public int getMemberTopicOnly() {
		return MemberTopicOnly;
	}
	public void setMemberTopicOnly(int value) {
		if (this.MemberTopicOnly != value) {
			this.MemberTopicOnly = value;
		}
	}

	private int MemberReplyOnly = 0;
	public int getMemberReplyOnly() {
		return MemberReplyOnly;
	}
	public void setMemberReplyOnly(int value) {
		if (this.MemberReplyOnly != value) {
			this.MemberReplyOnly = value;
		}
	}

	private int SecretSocial = 0;
	public int getSecretSocial() {
		return SecretSocial;
	}
	public void setSecretSocial(int value) {
		if (this.SecretSocial != value) {
			this.SecretSocial = value;
		}
	}

	private int AttentionCount = 0;

	public int getAttentionCount() {
		return AttentionCount;
	}

	/**
	 * Counters are set directly and not range-checked, so a negative value is stored as given.
	 */
	public void setAttentionCount(int attentionCount) {
		AttentionCount = attentionCount;
	}

	private int TopicCount = 0;

	public int getTopicCount() {
		return TopicCount;
	}

	public void setTopicCount(int topicCount) {
		TopicCount = topicCount;
	}

	/**
	 * Null until getRight or setRight is first called.
	 */
	private TiebaRight Right;

	public TiebaRight getRight() {
		// Lazily builds a TiebaRight with a fresh UUID and every permission at 0, so all its
		// isCanX checks are false until values are set. After setRight(null), the next call builds
		// a new one again.
		if (Right == null)
		{
			Right = new TiebaRight();
		}
		return Right;
	}

	public void setRight(TiebaRight right) {
		Right = right;
	}
}
