/*
 * Holds one business card: identity and profile strings, int switches, a permission level, twelve
 * related sub-lists, a lazily created CardInfo and a SubItemConfig recording which sub-lists
 * exist. The record key joins ParentId and KeyId, so the same KeyId under two parents gives two
 * different keys. getSubItemConfigString turns the current lists into the flag string
 * SubItemConfig writes, and setSubItemConfig parses such a string back into the same config
 * object. Because the flags live apart from the lists, after setSubItemConfig they may report
 * lists that are still empty here.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;
import com.valdevio.im.dataFramework.model.list.VCardBusinessList;
import com.valdevio.im.dataFramework.model.list.VCardCompanyList;
import com.valdevio.im.dataFramework.model.list.VCardContactList;
import com.valdevio.im.dataFramework.model.list.VCardDefineLabelList;
import com.valdevio.im.dataFramework.model.list.VCardDemandList;
import com.valdevio.im.dataFramework.model.list.VCardLabelList;
import com.valdevio.im.dataFramework.model.list.VCardPhilanthropyList;
import com.valdevio.im.dataFramework.model.list.VCardProductList;
import com.valdevio.im.dataFramework.model.list.VcardSchoolList;
import com.valdevio.im.dataFramework.model.list.WorkExperienceList;

/**
 * 名片
 * 
 * 
 */
public class VCard extends ModelBase implements Cloneable {
    // 权限级别
    public final static int LEVEL_NONE  = 0; // 无权限
    /**
     * Levels are plain ints from 0 to 5; the Level field starts at LEVEL_MY rather than
     * LEVEL_NONE.
     */
    public final static int LEVEL_MY    = 1; // 本人
    public final static int LEVEL_FRIEND = 2; // 朋友
    public final static int LEVEL_ORG   = 3; // 组织
    public final static int LEVEL_STRANGER = 4; // 陌生人
    public final static int LEVEL_ORG_ALLIANCE = 5; // 组织联盟
	/**
	 * Creates the SubItemConfig and all twelve sub-lists empty, so their getters return non-null
	 * until a setter passes null; CardInfo is left to lazy creation in its getter.
	 */
	public VCard() {
        subItemConfig = new SubItemConfig();
        contactList = new com.valdevio.im.dataFramework.model.list.VCardContactList();
        productList = new com.valdevio.im.dataFramework.model.list.VCardProductList();
        enterpriseList = new com.valdevio.im.dataFramework.model.list.VCardCompanyList();
        philanthropyList = new com.valdevio.im.dataFramework.model.list.VCardPhilanthropyList();
        organizationList = new com.valdevio.im.dataFramework.model.list.ImOrganizationList();
        demandList = new com.valdevio.im.dataFramework.model.list.VCardDemandList();
        businessList = new com.valdevio.im.dataFramework.model.list.VCardBusinessList();
        photos = new com.valdevio.im.dataFramework.model.list.AttachmentList();
        schoolList = new com.valdevio.im.dataFramework.model.list.VcardSchoolList();
        labelList = new com.valdevio.im.dataFramework.model.list.VCardLabelList();
        defineLabelList = new com.valdevio.im.dataFramework.model.list.VCardDefineLabelList();
        workList = new com.valdevio.im.dataFramework.model.list.WorkExperienceList();
	}

    /**
     * Values for Sex; the Sex field defaults to 0, which equals SIX_MAN.
     */
    public static final int SIX_MAN = 0; //男
    public static final int SIX_WOMAN = 1;  //女
	// 关键字
	private String KeyId = "";

    // 需加上父ID
    public String getPKeyId() {
        // Plain concatenation with no separator: ParentId org1 and KeyId u7 give org1u7. A null
        // ParentId would put the text null in front.
        return ParentId + KeyId;
    }

	/**
	 * Returns the combined parent-and-key id rather than KeyId alone. KeyId starts empty because
	 * this constructor, unlike the other models here, generates no UUID.
	 */
	public Object getKeyFieldValue() {
		return getPKeyId();
	}

	public String getKeyId() {
		return KeyId;
	}

	public void setKeyId(String value) {
		// Assigns only when the reference differs; either way KeyId ends up equal to value.
		if (this.KeyId != value) {
			this.KeyId = value;
		}
	}

	// 账号
	private String Account = "";

	public String getAccount() {
		return Account;
	}

	public void setAccount(String value) {
		if (this.Account != value) {
			this.Account = value;
		}
	}

	// 中文名
	private String CName = "";

	public String getCName() {
		return CName;
	}

	public void setCName(String value) {
		if (this.CName != value) {
			this.CName = value;
		}
	}

	// 英文名
	private String EName = "";

	public String getEName() {
		return EName;
	}

	public void setEName(String value) {
		if (this.EName != value) {
			this.EName = value;
		}
	}

	// 性别
	private int Sex = 0;

	public int getSex() {
		return Sex;
	}

	public void setSex(int value) {
		if (this.Sex != value) {
			this.Sex = value;
		}
	}

	// 职位
	private String Sign1 = "";

	public String getSign1() {
		return Sign1;
	}

	public void setSign1(String value) {
		if (this.Sign1 != value) {
			this.Sign1 = value;
		}
	}

	// 公司
	private String Sign2 = "";

	public String getSign2() {
		return Sign2;
	}

	public void setSign2(String value) {
		if (this.Sign2 != value) {
			this.Sign2 = value;
		}
	}

	// 业务专长
	private String Sign3 = "";

	public String getSign3() {
		return Sign3;
	}

	public void setSign3(String value) {
		if (this.Sign3 != value) {
			this.Sign3 = value;
		}
	}

	// 个人简介
	private String Sign4 = "";

	public String getSign4() {
		return Sign4;
	}

	public void setSign4(String value) {
		if (this.Sign4 != value) {
			this.Sign4 = value;
		}
	}

	// 过客留言
	private String Sign5 = "";

	public String getSign5() {
		return Sign5;
	}

	/**
	 * From here on, setters assign directly without the differs check used above; the stored
	 * result is the same.
	 */
	public void setSign5(String sign5) {
        Sign5 = sign5;
    }

	// 籍贯
	private String NativePlace = "";

	public String getNativePlace() {
		return NativePlace;
	}

	public void setNativePlace(String nativePlace) {
        NativePlace = nativePlace;
    }

	// 行业
	private String Industry = "";

	public String getIndustry() {
		return Industry;
	}

	public void setIndustry(String industry) {
        Industry = industry;
    }

	// 绑定手机
	private String BindingMobile = "";

	public String getBindingMobile() {
		return BindingMobile;
	}

	public void setBindingMobile(String bindingMobile) {
        BindingMobile = bindingMobile;
    }

	// 更新时间
	private String UpdateTime = "";

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

	// 学校
	private String School = "";

	public String getSchool() {
		return School;
	}

	public void setSchool(String school) {
        School = school;
    }

    // 经营
    private String Business = "";

    public String getBusiness() {
        return Business;
    }

    public void setBusiness(String business) {
        Business = business;
    }

    // 联系人列表
    private VCardContactList contactList;
    public VCardContactList getContactList() {
        return contactList;
    }
    public void setContactList(VCardContactList contactList) {
        this.contactList = contactList;
    }

    // 名片产品列表
    private VCardProductList productList;
    public VCardProductList getProductList() {
        return productList;
    }
    public void setProductList(VCardProductList productList) {
        this.productList = productList;
    }

    // 企业简介
    private VCardCompanyList enterpriseList;
    public VCardCompanyList getEnterpriseList() {
        return enterpriseList;
    }
    public void setEnterpriseList(VCardCompanyList enterpriseList) {
        this.enterpriseList = enterpriseList;
    }


    // 公益档案
    private VCardPhilanthropyList philanthropyList;
    public VCardPhilanthropyList getPhilanthropyList() {
        return philanthropyList;
    }
    public void setPhilanthropyList(VCardPhilanthropyList philanthropyList) {
        this.philanthropyList = philanthropyList;
    }

    // 组织列表
    private ImOrganizationList organizationList;
    public ImOrganizationList getOrganizationList(){
        return organizationList;
    }
    public void setOrganizationList(ImOrganizationList organizationList) {
        this.organizationList = organizationList;
    }

    // 图片列表
    private AttachmentList photos;
    public AttachmentList getPhotos() {
        return photos;
    }
    public void setPhotos(AttachmentList photosList) {
        this.photos = photosList;
    }

    // 克隆
    @Override
    public VCard clone() {
        // Copies through the superclass clone. If that throws CloneNotSupportedException, the
        // trace is printed and null is returned, so callers must handle a null result.
        VCard res = null;
        try {
            res = (VCard) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return res;
    }

    // 需求列表
    private VCardDemandList demandList;
    public VCardDemandList getDemandList() {
        return demandList;
    }
    public void setDemandList(VCardDemandList demandList) {
        this.demandList = demandList;
    }

    // 经营列表
    private VCardBusinessList businessList;
    public VCardBusinessList getBusinessList() {
        return businessList;
    }
    public void setBusinessList(VCardBusinessList businessList) {
        this.businessList = businessList;
    }

    private VcardSchoolList schoolList;
    public VcardSchoolList getSchoolList() {
        return schoolList;
    }
    public void setSchoolList(VcardSchoolList schoolList) {
        this.schoolList = schoolList;
    }


    // 职称
    private String Profession = "";

    public String getProfession() {
        return Profession;
    }

    public void setProfession(String profession) {
        Profession = profession;
    }

    // 标签
    private VCardLabelList labelList;
    public VCardLabelList getLabelList() {
        return labelList;
    }
    public void setLabelList(VCardLabelList labelList) {
        this.labelList = labelList;
    }

    private VCardDefineLabelList defineLabelList;
    public VCardDefineLabelList getDefineLabelList() {
        return defineLabelList;
    }
    public void setDefineLabelList(VCardDefineLabelList defineLabelList) {
        this.defineLabelList = defineLabelList;
    }

    private WorkExperienceList workList;
    public WorkExperienceList getWorkList() {
        return workList;
    }
    public void setWorkList(WorkExperienceList workList) {
        this.workList = workList;
    }

    private CardInfo CardInfo;
    public CardInfo getCardInfo() {
        // Built on first access and kept, so this getter never returns null; setCardInfo(null)
        // just makes the next call build a fresh one.
        if (CardInfo == null)
        {
            CardInfo = new CardInfo();
        }
        return CardInfo;
    }
    public void setCardInfo(CardInfo cardInfo) {
        CardInfo = cardInfo;
    }

    // 是否允许加入我的名片
    private int AllowJoin = 0;
    public int getAllowJoin() {
        return AllowJoin;
    }
    public void setAllowJoin(int allowJoin)
    {
        AllowJoin = allowJoin;
    }
    public boolean checkIsAllowJoin()
    {
        // True only for exactly 1; a stored 2 or -1 counts as not allowed, unlike TiebaRight's
        // non-zero checks.
        return AllowJoin == 1;
    }

    private int ShowUserInfo = 0;
    public int getShowUserInfo() {
        return ShowUserInfo;
    }
    public void setShowUserInfo(int showUserInfo)
    {
        ShowUserInfo = showUserInfo;
    }
    public boolean checkIsShowUserInfo()
    {
        // Same exact-1 rule as checkIsAllowJoin; the field defaults to 0, so this is false until
        // set.
        return ShowUserInfo == 1;
    }

    // 会员是否可讨论
    private int MemberTalk = 0;
    public int getMemberTalk() {
        return MemberTalk;
    }
    public void setMemberTalk(int memberTalk) {
        MemberTalk = memberTalk;
    }
    public boolean isMemberTalk() {
        // Exact-1 check, false for the default 0 and for any other value.
        return MemberTalk == 1;
    }

    // 是否允许打电话
    private int AllowCall = 0;
    public int getAllowCall() {
        return AllowCall;
    }
    public void setAllowCall(int allowCall) {
        AllowCall = allowCall;
    }
    public boolean isAllowCall() {
        // Exact-1 check; a value of 2 gives false.
        return AllowCall == 1;
    }

    // 权限级别
    private int Level = LEVEL_MY;

    public int getLevel() {
        return Level;
    }

    /**
     * Stores any int; nothing here checks it against the LEVEL_ constants.
     */
    public void setLevel(int level) {
        Level = level;
    }

    // 父项ID
    private String ParentId = "";

    public String getParentId() {
        return ParentId;
    }

    public void setParentId(String parentId) {
        ParentId = parentId;
    }


    // 配置子项，以便判断是否存在
    private SubItemConfig subItemConfig;

    public SubItemConfig getSubItemConfig() {
        // Returns the live config object, so changes made through it show up in later
        // getSubItemConfigString output.
        return subItemConfig;
    }

    // 获取字符串子项目，判断列表存在配置为1
    public String getSubItemConfigString() {
        // Only ever sets flags to true for non-empty lists and never clears them, so a flag set
        // earlier by setSubItemConfig stays 1 even when its list is empty. For example, an empty
        // card after reading 1,0,0,0,0,0,0,0,0,0,0,0 still reports contactList as 1.
        if (contactList != null && !contactList.isEmpty())
            subItemConfig.contactList = true;
        if (productList != null && !productList.isEmpty())
            subItemConfig.productList = true;
        if (enterpriseList != null && !enterpriseList.isEmpty())
            subItemConfig.enterpriseList = true;
        if (philanthropyList != null && !philanthropyList.isEmpty())
            subItemConfig.philanthropyList = true;
        if (organizationList != null && !organizationList.isEmpty())
            subItemConfig.organizationList = true;
        if (demandList != null && !demandList.isEmpty())
            subItemConfig.demandList = true;
        if (businessList != null && !businessList.isEmpty())
            subItemConfig.businessList = true;
        if (photos != null && !photos.isEmpty())
            subItemConfig.photos = true;
        if (schoolList != null && !schoolList.isEmpty())
            subItemConfig.schoolList = true;
        if (labelList != null && !labelList.isEmpty())
            subItemConfig.labelList = true;
        if (defineLabelList != null && !defineLabelList.isEmpty())
            subItemConfig.defineLabelList = true;
        if (workList != null && !workList.isEmpty())
            subItemConfig.workList = true;

        // The order and format come from SubItemConfig.toString: twelve flags, each followed by a
        // comma.
        return subItemConfig.toString();
    }

    // 从字符串解析子项目
    public void setSubItemConfig(String value)
    {
        // Parses into the existing config in place. Flags missing from a short string keep their
        // current values, and a null value throws NullPointerException inside read.
        subItemConfig.read(value);
    }

}
