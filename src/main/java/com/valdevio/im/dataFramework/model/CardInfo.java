/*
 * Holds a card's contact details (names, company, mobile, email, head image, job, sex) as mutable
 * string and int fields that start empty or zero. Its key is not stored. getPKeyId concatenates
 * ParentId and UserId on each call, and getKeyFieldValue passes that string to ModelBase. Setting
 * either field therefore changes the key.
 */
package com.valdevio.im.dataFramework.model;

/**
 * SC card info
 */
public class CardInfo extends ModelBase {
    /**
     * ctor
     */
    public CardInfo()
    {

    }

    /**
     * Ctor
     * @param userId {@link #UserId}
     */
    public CardInfo(String userId)
    {
        // Only UserId is set here; ParentId stays empty, so the key equals userId until
        // setParentId is called.
        UserId=userId;
    }

    /**
     * Plain concatenation with no separator: ParentId "ab" with UserId "c" gives "abc", the same
     * as ParentId "a" with UserId "bc". With both unset the key is empty.
     */
    public String getPKeyId()
    {
        return ParentId+UserId;
    }
    @Override
    public Object getKeyFieldValue() {
        return getPKeyId();
    }

    private String UserId = "";
    /**
     * @return UserId: UserId
     */
    public String getUserId() {
        return UserId;
    }
    public void setUserId(String value) {
        this.UserId=value;
    }

    private String Name = "";
    /**
     * @return Name: Name
     */
    public String getName() {
        return Name;
    }
    public void setName(String value) {
        this.Name=value;
    }

    private String Ename = "";
    /**
     * @return Ename: Name
     */
    public String getEname() {
        return Ename;
    }
    public void setEname(String value) {
        this.Ename=value;
    }

    /**
     * A raw int with no range check; this class gives no meaning to particular values.
     */
    private int Sex = 0;
    /**
     * @return Sex
     */
    public int getSex() {
        return Sex;
    }
    public void setSex(int value) {
        this.Sex=value;
    }

    private String CompanyName = "";
    /**
     * @return CompanyName: CompanyName
     */
    public String getCompanyName() {
        return CompanyName;
    }
    public void setCompanyName(String value) {
        this.CompanyName=value;
    }

    private String CompanyEname = "";
    /**
     * @return CompanyEname: CompanyEname
     */
    public String getCompanyEname() {
        return CompanyEname;
    }
    public void setCompanyEname(String value) {
        this.CompanyEname=value;
    }

    private String Mobile = "";
    /**
     * @return Mobile: Mobile
     */
    public String getMobile() {
        return Mobile;
    }
    public void setMobile(String value) {
        this.Mobile=value;
    }

    private String Email = "";
    /**
     * @return Email: Email
     */
    public String getEmail() {
        return Email;
    }
    public void setEmail(String value) {
        this.Email=value;
    }

    private String Head = "";
    /**
     * @return Head: Head
     */
    public String getHead() {
        return Head;
    }
    public void setHead(String value) {
        this.Head=value;
    }

    private String Job = "";
    /**
     * @return Job: Job
     */
    public String getJob() {
        return Job;
    }
    public void setJob(String job) {
        Job = job;
    }

    /**
     * Part of the key built by getPKeyId, so changing it changes what getKeyFieldValue returns for
     * this card.
     */
    private String ParentId = "";
    /**
     * @return ParentId: ParentId
     */
    public String getParentId() {
        return ParentId;
    }
    public void setParentId(String parentId) {
        ParentId = parentId;
    }
}
