/*
 * Serializable holder of one account's settings. Notification and discovery switches are 0/1 ints
 * read through check* helpers, and visibility options are strings. It also carries edit-tracking
 * state: editedStatue, the editTime that marking an entry as new stamps, and a saveing flag. The
 * class does not extend ModelBase and generates no key, so KeyId stays empty until setKeyId is
 * called.
 */
package com.valdevio.im.dataFramework.model;

import java.io.Serializable;
import java.util.Date;

public class AccountSetting implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Values for editedStatue; the field starts at 0, which is EDITSTATUS_NONE.
     */
    public static final int EDITSTATUS_NONE = 0;
    public static final int EDITSTATUS_NEW = 1;
    public static final int EDITSTATUS_SAVE = 2;
    private String KeyId = "";
    /**
     * PlayVoice, PlayShock and FindNotes count as on only when exactly 1; 0, 2 or any other value
     * reads as off in the matching check method.
     */
    private int PlayVoice = 0;
    private int PlayShock = 0;
    private int FindNotes = 0;
    /**
     * IsPrivate is read in reverse by checkIsPublic: only 0 means public, and any nonzero value
     * counts as private.
     */
    private int IsPrivate = 0;
    private int IsNotify = 0;
    private int editedStatue = 0;
    /**
     * These visibility options are plain strings that default to empty; this class defines no
     * allowed values for them.
     */
    private String CanJoin = "";
    private String ShowPersionInfo = "";
    private String ShowMobile = "";
    private String ShowEmail = "";
    private String ShowOrg = "";
    private String ShowCompany = "";
    private String ShowBusiness = "";
    private String ShowDemand = "";
    private String ShowProduct = "";
    private String ShowWork = "";
    private String ShowEducation = "";
    private String ShowPhilanthropy = "";
    private String MemberTalk = "";

    /**
     * editTime stays null until editedStatue is set to EDITSTATUS_NEW or setEditTime is called.
     */
    private Date editTime;
    /**
     * Only stored and returned here; no method in this class changes it on its own.
     */
    private boolean saveing;

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String keyId) {
        KeyId = keyId;
    }

    public int getPlayVoice() {
        return PlayVoice;
    }

    public void setPlayVoice(int playVoice) {
        PlayVoice = playVoice;
    }

    /**
     * For example, PlayVoice 1 gives true, while 0 or 2 gives false.
     */
    public boolean checkIsPlayVoice() {
        return PlayVoice == 1;
    }

    public int getPlayShock() {
        return PlayShock;
    }

    public void setPlayShock(int playShock) {
        PlayShock = playShock;
    }

    public boolean checkIsPalyShock() {
        return PlayShock == 1;
    }

    public int getFindNotes() {
        return FindNotes;
    }

    public void setFindNotes(int findNotes) {
        FindNotes = findNotes;
    }

    public boolean checkIsFindNotes() {
        return FindNotes == 1;
    }

    public int getIsPrivate() {
        return IsPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        IsPrivate = isPrivate;
    }

    /**
     * For example, IsPrivate 0 gives true, while 1 or 2 gives false.
     */
    public boolean checkIsPublic() {
        return IsPrivate == 0;
    }

    public int getIsNotify() {
        return IsNotify;
    }

    public void setIsNotify(int isNotify) {
        IsNotify = isNotify;
    }

    public int getEditedStatue() {
        return editedStatue;
    }

    /**
     * Each call with EDITSTATUS_NEW restamps editTime with the current time, even if the status
     * was already NEW. EDITSTATUS_NONE or EDITSTATUS_SAVE keeps the previous timestamp.
     */
    public void setEditedStatue(int editedStatue) {
        this.editedStatue = editedStatue;
        if (editedStatue == EDITSTATUS_NEW) {
            this.editTime = new Date();
        }
    }

    public Date getEditTime() {
        return editTime;
    }

    public void setEditTime(Date editTime) {
        this.editTime = editTime;
    }

    public boolean isSaveing() {
        return saveing;
    }

    public void setSaveing(boolean saveing) {
        this.saveing = saveing;
    }


    public String getCanJoin() {
        return CanJoin;
    }

    public void setCanJoin(String canJoin) {
        CanJoin = canJoin;
    }

    public String getShowPersionInfo() {
        return ShowPersionInfo;
    }

    public void setShowPersionInfo(String showPersionInfo) {
        ShowPersionInfo = showPersionInfo;
    }

    public String getShowMobile() {
        return ShowMobile;
    }

    public void setShowMobile(String showMobile) {
        ShowMobile = showMobile;
    }

    public String getShowEmail() {
        return ShowEmail;
    }

    public void setShowEmail(String showEmail) {
        ShowEmail = showEmail;
    }

    public String getShowOrg() {
        return ShowOrg;
    }

    public void setShowOrg(String showOrg) {
        ShowOrg = showOrg;
    }

    public String getShowCompany() {
        return ShowCompany;
    }

    public void setShowCompany(String showCompany) {
        ShowCompany = showCompany;
    }

    public String getShowBusiness() {
        return ShowBusiness;
    }

    public void setShowBusiness(String showBusiness) {
        ShowBusiness = showBusiness;
    }

    public String getShowDemand() {
        return ShowDemand;
    }

    public void setShowDemand(String showDemand) {
        ShowDemand = showDemand;
    }

    public String getShowProduct() {
        return ShowProduct;
    }

    public void setShowProduct(String showProduct) {
        ShowProduct = showProduct;
    }

    public String getShowWork() {
        return ShowWork;
    }

    public void setShowWork(String showWork) {
        ShowWork = showWork;
    }

    public String getShowEducation() {
        return ShowEducation;
    }

    public void setShowEducation(String showEducation) {
        ShowEducation = showEducation;
    }

    public String getShowPhilanthropy() {
        return ShowPhilanthropy;
    }

    public void setShowPhilanthropy(String showPhilanthropy) {
        ShowPhilanthropy = showPhilanthropy;
    }
    /**
     * AllowShowMyInfo defaults to 0 and, unlike the switches above, has no check* helper that
     * turns it into a boolean.
     */
    private int AllowShowMyInfo = 0;
    public int getAllowShowMyInfo() {
        return AllowShowMyInfo;
    }

    public void setAllowShowMyInfo(int allowShowMyInfo) {
        AllowShowMyInfo = allowShowMyInfo;
    }

    public String getMemberTalk() {
        return MemberTalk;
    }

    public void setMemberTalk(String memberTalk) {
        MemberTalk = memberTalk;
    }
}
