/*
 * Links a user account to a group with a role and a no-talking flag, and implements IItemShow for
 * display. The icon, content and shown name all come from the attached ImAccount. Those three
 * methods call getUser() directly, so User must be set first or they throw NullPointerException.
 * KeyId is set only through setKeyId and starts null.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.R;
import com.valdevio.im.adapter.IItemShow;

public class GroupMember extends ModelBase implements IItemShow {

    private String KeyId;
    public void setKeyId(String keyId) {
        KeyId = keyId;
    }

    private String GroupId="";
    /**
     * @return GroupId GroupId
     */
    public String getGroupId() {
        return GroupId;
    }
    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    private String UserId="";
    /**
     * @return UserId UserId
     */
    public String getUserId() {
        return UserId;
    }
    public void setUserId(String userId) {
        UserId = userId;
    }

    private String Role="";
    /**
     * @return Role
     */
    public String getRole() {
        return Role;
    }
    public void setRole(String role) {
        Role = role;
    }

    private boolean noTalking;
    /**
     * @return noTalking
     */
    @Override
    public boolean isNoTalking() {
        return noTalking;
    }
    public void setNoTalking(boolean noTalking) {
        this.noTalking = noTalking;
    }

    /**
     * member's user account
     */
    private ImAccount User;
    public ImAccount getUser()
    {
        return this.User;
    }
    public void setUser(ImAccount value)
    {
        this.User=value;
    }

    @Override
    public String getIcon() {
        return  getUser().getIcon();
    }

    @Override
    public int getDefaultIcon() {
        return R.drawable.default_user;
    }

    /**
     * Content and shown name are both the account's shown name.
     */
    @Override
    public String getContent() {
        return getUser().getShowName();
    }

    @Override
    public String getShowName() {
        return getUser().getShowName();
    }

    /**
     * @return KeyId: Primary key
     */
    @Override
    public String getKeyId() {
        return KeyId;
    }

    /**
     * Only the exact role "Owner" blocks deletion; a null or empty role, or "owner" in another
     * case, counts as deletable.
     */
    @Override
    public boolean deleteable() {
        return !"Owner".equals(this.Role);
    }

    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }
}
