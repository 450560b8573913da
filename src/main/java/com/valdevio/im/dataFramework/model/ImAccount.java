/*
 * Holds a user account (login and voip credentials, profile fields, avatar URLs and friend-list
 * state) and serves as a chat peer of type CHATTYPE_ACCOUNT, a pinyin-sortable entry and a list
 * item. getHead150 and getHead360 derive sized avatar URLs from HeadUrl and KeyId and cache them
 * in their fields; getIcon uses the 150 version. loadData refreshes this instance from another one
 * while keeping its own KeyId and a few local fields. getFriendsRelationId and getSubString build
 * composite strings from the stored fields.
 */
package com.valdevio.im.dataFramework.model;

import android.content.Context;
import android.text.TextUtils;

import com.valdevio.im.R;
import com.valdevio.im.adapter.IItemShow;
import com.valdevio.im.adapter.IPinyinSort;
import com.valdevio.im.dataFramework.manager.ProfessionManager;
import com.valdevio.im.util.StringValuesBulider;

import java.util.UUID;

/**
 * 账号实体
 */
public class ImAccount extends ModelBase implements IPinyinSort, IChatObject, IItemShow {

    /**
     * Values for AddStatus; that field starts at ADDSTATUS_NONE.
     */
    public final static int ADDSTATUS_NONE = 0 ;//没有添加
    public final static int ADDSTATUS_ADDED = 1 ;//已经添加
    public final static int ADDSTATUS_SENDED = 2 ;//已发送

    private static final long serialVersionUID = 1L;

    private String KeyId = "";

    private String Password = "";

    private String Account = "";

    private String RecordTime = "";

    private long Level = 0;

    private long Status = 0;

    private String HeadUrl = "";

    private String SubAccountSid = "";

    private String SubToken = "";

    private String DateCreated = "";

    private String VoipAccount = "";

    private String VoipPwd = "";

    private String Name = "";

    private String Country = "";

    private String head360 = "";

    private String head150 = "";

    private String BackgroundImage = "";

    private String AddType = "";

    private String EnterpriseName = "";

    private String Signature = "";

    private int Sex = 0;

    /**
     * Mobile, Email, Profession and Office start as null, unlike most String fields here, which
     * start as empty strings.
     */
    private String Mobile;

    private String Email;

    private String Industry = "";

    private int AddStatus = 0;
    
    private int IsTrue;
    
    private String Profession;

    private String Office;

    private int SetName;//是否设定过昵称

    /**
     * empty is only a stored flag set through setEmpty; it is not derived from the other fields.
     */
    private boolean empty = false;

    /**
     * Parent feeds getFriendsRelationId; loadData does not copy it.
     */
    private String Parent = "";

    /**
     * Assigns a random UUID as KeyId; VoipAccount stays empty until it is set.
     */
    public ImAccount() {
        this.KeyId = UUID.randomUUID().toString();
    }

    /**
     * Uses the voip account as both KeyId and VoipAccount, so getKeyFieldValue and getVoip return
     * the same value. The avatar derivation then looks for that account followed by .jpg inside
     * HeadUrl.
     */
    public ImAccount(String voipAccount) {
        this.KeyId = voipAccount;
        this.VoipAccount = voipAccount;
    }

    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }

    @Override
    public String getKeyId() {
        return KeyId;
    }

    @Override
    public boolean deleteable() {
        return true;
    }

    @Override
    public boolean isNoTalking() {
        return false;
    }

    public void setKeyId(String value) {
        this.KeyId = value;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String value) {
        this.Password = value;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String value) {
        this.Account = value;
    }

    public String getRecordTime() {
        return RecordTime;
    }

    public void setRecordTime(String value) {
        this.RecordTime = value;
    }

    public long getLevel() {
        return Level;
    }

    public void setLevel(long value) {
        this.Level = value;
    }

    public long getStatus() {
        return Status;
    }

    public void setStatus(long value) {
        this.Status = value;
    }

    public String getHeadUrl() {
        return HeadUrl;
    }

    public void setHeadUrl(String value) {
        this.HeadUrl = value;
    }

    public String getSubAccountSid() {
        return SubAccountSid;
    }

    public void setSubAccountSid(String value) {
        this.SubAccountSid = value;
    }

    public String getSubToken() {
        return SubToken;
    }

    public void setSubToken(String value) {
        this.SubToken = value;
    }

    public String getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(String value) {
        this.DateCreated = value;
    }

    public String getVoipAccount() {
        return VoipAccount;
    }

    public void setVoipAccount(String value) {
        this.VoipAccount = value;
    }

    public String getVoipPwd() {
        return VoipPwd;
    }

    public void setVoipPwd(String value) {
        this.VoipPwd = value;
    }

    public String getName() {
        return Name;
    }

    public void setName(String value) {
        this.Name = value;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String value) {
        this.Country = value;
    }

    /**
     * Example: KeyId "u1" and HeadUrl "img/u1.jpg" give "img/360_u1.jpg". If HeadUrl does not
     * contain KeyId + ".jpg", replace returns HeadUrl unchanged and that value is cached. The
     * result stays in head360, so later HeadUrl changes have no effect until head360 is set to
     * empty or null again.
     */
    public String getHead360() {
        // 未设置时由头像地址推算出 360 尺寸的地址
        boolean flag = head360 == null || head360.isEmpty();
        flag &= this.HeadUrl != null && !this.HeadUrl.isEmpty();
        if (flag) {
            String src = KeyId + ".jpg";
            String desn = "360_" + src;
            this.head360 = this.HeadUrl.replace(src, desn);
        }
        return head360;
    }

    public void setHead360(String value) {
        this.head360 = value;
    }

    /**
     * Same rule as getHead360 with the 150_ prefix. getIcon returns this value, so the chat avatar
     * depends on HeadUrl containing KeyId + ".jpg".
     */
    public String getHead150() {
        // 未设置时由头像地址推算出 150 尺寸的地址
        boolean flag = head150 == null || head150.isEmpty();
        flag &= this.HeadUrl != null && !this.HeadUrl.isEmpty();
        if (flag) {
            String src = KeyId + ".jpg";
            String desn = "150_" + src;
            this.head150 = this.HeadUrl.replace(src, desn);
        }
        return head150;
    }

    public void setHead150(String value) {
        this.head150 = value;
    }

    @Override
    public int getDefaultIcon() {
        return R.drawable.default_user;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public int getChatType() {
        return IChatObject.CHATTYPE_ACCOUNT;
    }

    public String getBackgroundImage() {
        return BackgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        BackgroundImage = backgroundImage;
    }

    @Override
    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    /**
     * Copies fields from item; a null item changes nothing. KeyId, Parent, empty, IsTrue,
     * Profession, Office and SetName are not copied, so they keep their current values. The copied
     * head360 and head150 replace any URLs derived and cached earlier.
     */
    public void loadData(ImAccount item) {
        if (item != null) {
            Password = item.Password;
            Account = item.Account;
            RecordTime = item.RecordTime;
            Level = item.Level;
            Status = item.Status;
            HeadUrl = item.HeadUrl;
            SubAccountSid = item.SubAccountSid;
            // SubToken and VoipPwd are overwritten only when item carries a non-empty value, so an
            // incoming record without them keeps the values already held here.
            if (item.SubToken != null && !item.SubToken.isEmpty()) {
                SubToken = item.SubToken;
            }
            DateCreated = item.DateCreated;
            VoipAccount = item.VoipAccount;
            if (item.VoipPwd != null && !item.VoipPwd.isEmpty()) {
                VoipPwd = item.VoipPwd;
            }
            Name = item.Name;
            Country = item.Country;
            head360 = item.head360;
            head150 = item.head150;
            BackgroundImage = item.BackgroundImage;
            AddType = item.AddType;
            EnterpriseName = item.EnterpriseName;
            Signature = item.Signature;
            Sex = item.Sex;
            Industry = item.Industry;
            AddStatus = item.AddStatus;
            Mobile = item.Mobile;
            Email = item.Email ;
        }
    }

    @Override
    public String getShowName() {
        return Name;
    }

    /**
     * Goes through getHead150, so the first call may derive and cache head150.
     */
    @Override
    public String getIcon() {
        return getHead150();
    }

    @Override
    public String getVoip() {
        return getVoipAccount();
    }

    @Override
    public boolean isAdmin() {
        return false;
    }

    public String getParent() {
        return Parent;
    }

    public void setParent(String parent) {
        this.Parent = parent;
    }

    /**
     * Joins Parent and KeyId with an underscore: Parent "a" and KeyId "b" give "a_b". With Parent
     * left empty, the result starts with the underscore.
     */
    public String getFriendsRelationId() {
        return getParent() + "_" + getKeyId();
    }

    //扩展字段
    public String getAddType() {
        return AddType;
    }

    public void setAddType(String addType) {
        AddType = addType;
    }

    public String getEnterpriseName() {
        return EnterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        EnterpriseName = enterpriseName;
    }

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public String getIndustry() {
        return Industry;
    }

    public void setIndustry(String industry) {
        Industry = industry;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public int getAddStatus() {
        return AddStatus;
    }

    public void setAddStatus(int addStatus) {
        AddStatus = addStatus;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public int getIsTrue() {
        return IsTrue;
    }

    public void setIsTrue(int isTrue) {
        IsTrue = isTrue;
    }

    public String getOffice() {
        return Office;
    }

    public void setOffice(String office) {
        Office = office;
    }

    public String getProfession() {
        return Profession;
    }

    public void setProfession(String profession) {
        Profession = profession;
    }

    /**
     * When EnterpriseName is null or empty, the only value added is the text ProfessionManager
     * returns from its cache for Profession. Otherwise Office and then EnterpriseName are added.
     * The builder's toString is given the full-width bar as its separator argument.
     */
    public String getSubString(Context context) {
        StringValuesBulider sb = new StringValuesBulider() ;
        if(TextUtils.isEmpty(EnterpriseName)){
            sb.add(ProfessionManager.getInstance().getFullValueStringFroCache(Profession));
        } else {
            sb.add(Office);
            sb.add(EnterpriseName);
        }

        return sb.toString("｜") ;
    }

    /**
     * Only IsTrue equal to 1 counts; 0 and every other value give false.
     */
    public boolean checkIsTrue() {
        return this.IsTrue == 1 ;
    }

    public int getSetName() {
        return SetName;
    }

    public void setSetName(int setName) {
        SetName = setName;
    }

    /**
     * Same test on SetName: only 1 means a nickname has been set.
     */
    public boolean isSetName(){
        return this.SetName == 1 ;
    }
}
