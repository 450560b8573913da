/*
 * Describes a service product offered by an organization: title, content, price range, contact
 * data, picture and icon, plus integer codes for type, subtype and action. The static constants
 * name values that Type and ActionType can take, but the class never checks them, so any int can
 * be stored. The no-arg constructor makes a random UUID key, while the String constructor keeps a
 * key given by the caller.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

public class ServiceProduct extends  ModelBase {

    /**
     * Values for the Type field; the default of 0 equals TYPE_FINANCE, so a product whose Type is
     * never set reads as that kind.
     */
    public static final int TYPE_FINANCE = 0;

    public static final int TYPE_TEAMBUYING = 1;

    /**
     * Values for ActionType; its default of 0 equals ACTION_TYPE_AD, so a product whose ActionType
     * is never set reads as that kind.
     */
    public static final int ACTION_TYPE_AD = 0;

    public static final int ACTION_TYPE_SIGNUP = 1;

    public static final int ACTION_TYPE_ORDER = 2;

    public static final int ACTION_TYPE_NETWORK = 3;

    private String KeyId = "";
    @Override
    public Object getKeyFieldValue() {
        return this.KeyId;
    }

    public String getKeyId() {
        return this.KeyId;
    }

    public void setKeyId(String value) {
        this.KeyId = value;
    }

    private String Title = "";
    public String getTitle() {
        return this.Title;
    }

    public void setTitle(String value) {
        this.Title = value;
    }

    /**
     * new String() gives an empty string, the same starting text as the "" literal used elsewhere
     * but a distinct object, so compare these fields with equals and not with ==.
     */
    private String CreateTime = new String();
    public String getCreateTime() {
        return this.CreateTime;
    }

    public void setCreateTime(String value) {
        this.CreateTime = value;
    }

    private String ModifTime = new String();
    public String getModifTime() {
        return this.ModifTime;
    }

    public void setModifTime(String value) {
        this.ModifTime = value;
    }

    private String Content = "";
    public String getContent() {
        return this.Content;
    }

    public void setContent(String value) {
        this.Content = value;
    }

    private String KeyWords = "";
    public String getKeyWords() {
        return this.KeyWords;
    }

    public void setKeyWords(String value) {
        this.KeyWords = value;
    }

    /**
     * FromPrice and ToPrice bound a price range as doubles, both 0 by default; the class does not
     * require FromPrice to be less than or equal to ToPrice.
     */
    private double FromPrice = 0d;
    public double getFromPrice() {
        return this.FromPrice;
    }

    public void setFromPrice(double value) {
        this.FromPrice = value;
    }

    private double ToPrice = 0d;
    public double getToPrice() {
        return this.ToPrice;
    }

    public void setToPrice(double value) {
        this.ToPrice = value;
    }

    private String Synopsis = "";
    public String getSynopsis() {
        return this.Synopsis;
    }

    public void setSynopsis(String value) {
        this.Synopsis = value;
    }

    private String OrganizationId = "";
    public String getOrganizationId() {
        return this.OrganizationId;
    }

    public void setOrganizationId(String value) {
        this.OrganizationId = value;
    }

    /**
     * State defaults to 0, and this class defines no values for it.
     */
    private int State = 0;
    public int getState() {
        return this.State;
    }

    public void setState(int value) {
        this.State = value;
    }

    private int Sort = 0;
    public int getSort() {
        return this.Sort;
    }

    public void setSort(int value) {
        this.Sort = value;
    }

    private String CustomService = "";
    public String getCustomService() {
        return this.CustomService;
    }

    public void setCustomService(String value) {
        this.CustomService = value;
    }

    private int Type = 0;
    public int getType() {
        return this.Type;
    }

    public void setType(int value) {
        this.Type = value;
    }

    /**
     * SubType is an int code, and SubTypeName holds its display text separately; setting one does
     * not update the other.
     */
    private int SubType = 0;
    public int getSubType() {
        return this.SubType;
    }

    public void setSubType(int value) {
        this.SubType = value;
    }

    private String Icon = "";
    public String getIcon() {
        return this.Icon;
    }

    public void setIcon(String value) {
        this.Icon = value;
    }

    private String Picture = "";
    public String getPicture() {
        return this.Picture;
    }

    public void setPicture(String value) {
        this.Picture = value;
    }

    private String Phone = "";
    public String getPhone() {
        return this.Phone;
    }

    public void setPhone(String value) {
        this.Phone = value;
    }

    /**
     * The login account is stored apart from CustomService, and neither field is derived from the
     * other.
     */
    private String CustomServiceLoginAccount = "";
    public String getCustomServiceLoginAccount() {
        return this.CustomServiceLoginAccount;
    }

    public void setCustomServiceLoginAccount(String value) {
        this.CustomServiceLoginAccount = value;
    }

    private String ServiceAccount = "";
    public String getServiceAccount() {
        return this.ServiceAccount;
    }

    public void setServiceAccount(String ServiceAccount) {
    }

    private String Area = "";

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        Area = area;
    }

    private String SubTypeName = "";

    public String getSubTypeName() {
        return SubTypeName;
    }

    public void setSubTypeName(String subTypeName) {
        SubTypeName = subTypeName;
    }

    private int ActionType = 0;

    public int getActionType() {
        return ActionType;
    }

    public void setActionType(int actionType) {
        ActionType = actionType;
    }

    /**
     * Button text kept alongside ActionType; the class does not derive one from the other.
     */
    private String BuyBtnName = "";

    public String getBuyBtnName() {
        return BuyBtnName;
    }

    public void setBuyBtnName(String buyBtnName) {
        BuyBtnName = buyBtnName;
    }

    public ServiceProduct() {
        this.KeyId = UUID.randomUUID().toString();
    }

    /**
     * Keeps the given id as it is, with no check, so passing null makes getKeyFieldValue return
     * null.
     */
    public ServiceProduct(String id) {
        this.KeyId = id;
    }
}
