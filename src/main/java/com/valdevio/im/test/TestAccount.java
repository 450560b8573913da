/*
 * Serializable bean holding an account's login, VoIP sub-account and profile image fields. Every
 * String field starts as "" and each long as 0, so a fresh instance returns no null from its
 * getters. Each setter assigns its argument unchecked, so null or any other value is stored as
 * given.
 */
package com.valdevio.im.test;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance travel as an Intent extra or through Java object
 * streams.
 */
public class TestAccount implements Serializable {
    private String KeyId = "";
    private String Password = "";
    private String Account = "";
    private String RecordTime = "";
    /**
     * Level and Status are numeric and start at 0.
     */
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
    /**
     * The two head image fields are lower-case, unlike the others; their accessors are
     * getHead360/setHead360 and getHead150/setHead150.
     */
    private String head360 = "";
    private String head150 = "";
    private String BackgroundImage = "";

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String keyId) {
        // The capitalized field is assigned directly, without this., because its name differs from
        // the parameter's.
        KeyId = keyId;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getRecordTime() {
        return RecordTime;
    }

    public void setRecordTime(String recordTime) {
        RecordTime = recordTime;
    }

    public long getLevel() {
        return Level;
    }

    public void setLevel(long level) {
        Level = level;
    }

    public long getStatus() {
        return Status;
    }

    public void setStatus(long status) {
        Status = status;
    }

    public String getHeadUrl() {
        return HeadUrl;
    }

    public void setHeadUrl(String headUrl) {
        HeadUrl = headUrl;
    }

    public String getSubAccountSid() {
        return SubAccountSid;
    }

    public void setSubAccountSid(String subAccountSid) {
        SubAccountSid = subAccountSid;
    }

    public String getSubToken() {
        return SubToken;
    }

    public void setSubToken(String subToken) {
        SubToken = subToken;
    }

    public String getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(String dateCreated) {
        DateCreated = dateCreated;
    }

    public String getVoipAccount() {
        return VoipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        VoipAccount = voipAccount;
    }

    public String getVoipPwd() {
        return VoipPwd;
    }

    public void setVoipPwd(String voipPwd) {
        VoipPwd = voipPwd;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getHead360() {
        return head360;
    }

    public void setHead360(String head360) {
        // this. is needed because the field and the parameter share the same name.
        this.head360 = head360;
    }

    public String getHead150() {
        return head150;
    }

    public void setHead150(String head150) {
        this.head150 = head150;
    }

    public String getBackgroundImage() {
        return BackgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        BackgroundImage = backgroundImage;
    }
}
