/*
 * Describes one sub-service listed under an organization: a target with its id and a type from the
 * TYPE_ constants, a category with its own name and sort key, the organization's name, a
 * federation sort key, a waiter phone and an icon. getSmallIcon derives a small icon from the main
 * icon the first time it is needed and keeps it, so later calls return the stored value even after
 * setIcon changes the icon.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

/**
 * 组织子服务类别
 */
public class OrgSubService extends ModelBase{

	/**
	 * Values for TargetType; the constructor starts it at TYPE_USER.
	 */
	public static final int TYPE_USER = 0; //个人
	public static final int TYPE_ORG = 1; //组织
	public static final int TYPE_SERVICE = 2; //服务、产品

	private String KeyId;
	private String OrganizationId;
	private String TargetId;
	private int TargetType;
	private int Sort;
	private String Type;
	private String Name;
	private String Icon;
	private String TypeName;	
	private int TypeSort;
	private String OrgName;
	private int FederationSort;

	private String WaiterTel;

    /**
     * This class has no setter for it; getSmallIcon fills it from Icon.
     */
    private String smallIcon;
	
	public OrgSubService() {
		super();
		KeyId = UUID.randomUUID().toString();
		// Every string field except smallIcon starts empty, so the getters return "" rather than
		// null on a new object, and the key is a fresh random UUID.
		OrganizationId = TargetId =  OrgName = "";	
		TargetType = TYPE_USER;	
		Sort = 0;
		Type = Name = Icon = "";
		TypeName = "";
		WaiterTel = "";
		TypeSort = 0;
		FederationSort = 0 ;
	}

	@Override
	public Object getKeyFieldValue() {
		return KeyId;
	}

	public String getKeyId() {
		return KeyId;
	}

	public void setKeyId(String value) {
		KeyId = value;
	}

	public String getOrganizationId() {
		return OrganizationId;
	}

	public void setOrganizationId(String value) {
		OrganizationId = value;
	}

	public String getTargetId() {
		return TargetId;
	}

	public void setTargetId(String value) {
		TargetId = value;
	}

	public int getTargetType() {
		return TargetType;
	}

	public void setTargetType(int value) {
		TargetType = value;
	}

	public int getSort() {
		return Sort;
	}

	public void setSort(int value) {
		Sort = value;
	}

	public String getType() {
		return Type;
	}

	public void setType(String value) {
		Type = value;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public int getTypeSort() {
		return TypeSort;
	}

	public void setTypeSort(int typeSort) {
		TypeSort = typeSort;
	}

	public String getOrgName() {
		return OrgName;
	}

	public void setOrgName(String orgName) {
		OrgName = orgName;
	}

	public int getFederationSort() {
		return FederationSort;
	}

	public void setFederationSort(int federationSort) {
		FederationSort = federationSort;
	}

    public String getSmallIcon() {
        // Derives the small icon only while none is stored and Icon is non-empty; with an empty
        // Icon the result stays null or empty, and once a value is stored it is returned
        // unchanged.
        if((smallIcon == null||smallIcon.isEmpty())&(Icon != null&&!Icon.isEmpty())){
            smallIcon = createSmallIcon(Icon);
        }
        return smallIcon;
    }

    public String getWaiterTel() {
        return WaiterTel;
    }

    public void setWaiterTel(String waiterTel) {
        WaiterTel = waiterTel;
    }
}
