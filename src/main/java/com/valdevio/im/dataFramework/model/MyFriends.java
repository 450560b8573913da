package com.valdevio.im.dataFramework.model;

/**
 * A friend of an account: the link row of the Friends table between the account (parentId) and
 * the friend's account.
 */
public class MyFriends extends ModelBase {

    private static final long serialVersionUID = 1L;

    private String parentId = "";

    private String accountId = "";

    private String setting = "";

    private String addType = "";

    public MyFriends() {
    }

    public MyFriends(String parentId, String accountId, String addType) {
        this.parentId = parentId;
        this.accountId = accountId;
        this.addType = addType;
    }

    /**
     * The key is parentId + "_" + accountId, the way the other link rows build theirs.
     */
    public String getFriendsId() {
        return parentId + "_" + accountId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public String getAddType() {
        return addType;
    }

    public void setAddType(String addType) {
        this.addType = addType;
    }

    @Override
    public Object getKeyFieldValue() {
        return getFriendsId();
    }
}
