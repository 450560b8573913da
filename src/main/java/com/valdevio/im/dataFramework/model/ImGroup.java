/*
 * Holds a chat group and the current member's role in it, and acts as a chat peer of type
 * CHATTYPE_GROUP whose voip name is the group KeyId. isAdmin combines MemberRole with a comparison
 * of Owner against Parent, and getGroupRelationId joins Parent and KeyId. load copies every field
 * from another instance, including KeyId and the empty flag.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.adapter.IPinyinSort;

/**
 * 群实体
 */
public class ImGroup extends ModelBase implements IPinyinSort, IChatObject {

	public static final int ACTION_APPAY = 0; // 申请
	public static final int ACTION_PASS = 2; // 通过
	public static final int ACTION_REJECT = 4; // 拒绝
	public static final int ACTION_INVITE = 6; // 邀请


	public final static String ROLE_OWNER = "Owner" ; //群主
	public final static String ROLE_ADMIN = "Admin" ; //管理员
	public final static String ROLE_MEMBER = "Member" ; //成员
	
	/**
	 * Values for the Type field; nothing in this class checks Type against them.
	 */
	public final static int TYPE_100 = 0 ; //最大100人
	public final static int TYPE_300 = 1 ; //最大300人
	public final static int TYPE_500 = 2 ;  //最大500人

	private static final long serialVersionUID = 1L;

	private String KeyId;

	private String Name;

	private String Description;

	/**
	 * Owner starts as an empty string because isAdmin calls Owner.equals, so Owner must not be set
	 * to null.
	 */
	private String Owner = "";

	private String ModifyDate;

	private int Type;

	private String Declared;

	private String OrganId;

	private int Categroy;
	
	private String Head;

	private String Head150;

	private String Head360;

	private String MemberRole;//成员角色，创建人，管理员，成员
	
	private String Parent = "";

	private boolean empty = false;

	/**
	 * Leaves KeyId null, so getKeyFieldValue and getVoip return null until setKeyId or load
	 * supplies an id.
	 */
	public ImGroup() {

	}

	public ImGroup(String keyId) {
		this.KeyId = keyId;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getKeyId() {
		return KeyId;
	}

	public void setKeyId(String keyId) {
		this.KeyId = keyId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public String getOwner() {
		return Owner;
	}

	public void setOwner(String owner) {
		this.Owner = owner;
	}

	public String getModifyDate() {
		return ModifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.ModifyDate = modifyDate;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		this.Type = type;
	}

	public String getDeclared() {
		return Declared;
	}

	public void setDeclared(String declared) {
		this.Declared = declared;
	}

	public String getOrganId() {
		return OrganId;
	}

	public void setOrganId(String organId) {
		this.OrganId = organId;
	}

	public int getCategroy() {
		return Categroy;
	}

	public void setCategroy(int categroy) {
		this.Categroy = categroy;
	}

	public String getMemberRole() {
		return MemberRole;
	}

	public void setMemberRole(String role) {
		this.MemberRole = role;
	}

	@Override
	public Object getKeyFieldValue() {
		return getKeyId();
	}

	public String getParent() {
		return Parent;
	}

	public void setParent(String parent) {
		this.Parent = parent;
	}

	@Override
	public String getVoip() {
		return this.KeyId;
	}

	@Override
	public String getIcon() {
		return getHead150();
	}

	@Override
	public int getChatType() {
		return CHATTYPE_GROUP;
	}

	@Override
	public String getShowName() {
		return this.Name;
	}

	public String getHead() {
		return Head;
	}

	public void setHead(String head) {
		this.Head = head;
	}

	/**
	 * Returns the stored value only; unlike in ImAccount nothing is derived from Head, so getIcon
	 * is null until setHead150 or load fills it.
	 */
	public String getHead150() {
		return Head150;
	}

	public void setHead150(String head150) {
		this.Head150 = head150;
	}

	public String getHead360() {
		return Head360;
	}

	public void setHead360(String head360) {
		this.Head360 = head360;
	}

	@Override
	public boolean isEmpty() {
		return this.empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	/**
	 * Example: MemberRole "Member" with Owner "u1" and Parent "u1" gives true through the last
	 * test. MemberRole null with Owner different from Parent gives false, because equals on the
	 * role constants accepts a null argument.
	 */
	@Override
	public boolean isAdmin() {
		return ROLE_OWNER.equals(MemberRole) || ROLE_ADMIN.equals(MemberRole) || this.Owner.equals(this.Parent);
	}
	
	/**
	 * Example: Parent "u1" and KeyId "g9" give "u1_g9".
	 */
	public String getGroupRelationId(){
		return getParent() + "_" + getKeyId() ;
	}
	
	/**
	 * Unlike ImAccount.loadData, this also overwrites KeyId, Parent and empty, so afterwards the
	 * instance matches item field for field. A null item changes nothing.
	 */
	public void load(ImGroup item){
		if(item!=null){
			KeyId = item.KeyId;
			Name = item.Name;
			Description = item.Description;
			Owner = item.Owner;
			ModifyDate = item.ModifyDate;
			Type = item.Type;
			Declared = item.Declared;
			OrganId = item.OrganId;
			Categroy = item.Categroy;
			Head = item.Head;
			Head150 = item.Head150;
			Head360 = item.Head360;
			MemberRole = item.MemberRole;
			Parent = item.Parent;
			empty = item.empty;
		}
		
	}


}
