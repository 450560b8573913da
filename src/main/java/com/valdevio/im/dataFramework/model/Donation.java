/*
 * Records one donation: donor user id, amount, material, status, type, time, remark, parent id,
 * donor name and head image URL. Through IItemShow it exposes Name as the shown name, the amount
 * as text as the content, and the default user drawable as the fallback icon. Its icon is a small
 * version of HeadUrl, derived once and cached. Each new donation gets a random UUID key, which
 * both getKeyId and getKeyFieldValue return.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.R;
import com.valdevio.im.adapter.IItemShow;

import java.util.UUID;

public class Donation extends ModelBase implements IItemShow {
    public Donation()
    {
        // Random UUID key before any setter runs; setKeyId can replace it.
        this.KeyId= UUID.randomUUID().toString();
    }
    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }
    private String KeyId = "";
    /**
     * @return KeyId: Primary Key
     */
    @Override
    public String getKeyId() {
        return KeyId;
    }
    public void setKeyId(String value)
    {
        this.KeyId=value;
    }

    private String UserId = "";
    /**
     * @return UserId:UserId
     */
    public String getUserId() {
        return UserId;
    }
    public void setUserId(String value)
    {
        this.UserId=value;
    }

    /**
     * The amount as a double with no range check.
     */
    private double Pay = 0;
    /**
     * @return Pay: Pay
     */
    public double getPay() {
        return Pay;
    }
    public void setPay(double value)
    {
        this.Pay=value;
    }

    private String Material = "";
    /**
     * @return Material: Material
     */
    public String getMaterial() {
        return Material;
    }
    public void setMaterial(String value)
    {
        this.Material=value;
    }

    private String Status = "";
    /**
     * @return Status: Status
     */
    public String getStatus() {
        return Status;
    }
    public void setStatus(String value)
    {
        this.Status=value;
    }

    private String RecordTime = "";
    /**
     * @return RecordTime: RecordTime
     */
    public String getRecordTime() {
        return RecordTime;
    }
    public void setRecordTime(String value)
    {
        this.RecordTime=value;
    }

    private String Remark = "";
    /**
     * @return Remark: Remark
     */
    public String getRemark() {
        return Remark;
    }
    public void setRemark(String value)
    {
        this.Remark=value;
    }

    private String Type = "";
    /**
     * @return Type: Type
     */
    public String getType() {
        return Type;
    }
    public void setType(String value)
    {
        this.Type=value;
    }

    private String ParentId = "";
    /**
     * @return ParentId: ParentId
     */
    public String getParentId() {
        return ParentId;
    }
    public void setParentId(String value)
    {
        this.ParentId=value;
    }

    private String Name = "";
    /**
     * @return Name: Name
     */
    public String getName() {
        return Name;
    }
    public void setName(String name) {
        Name = name;
    }

    private String HeadUrl = "";
    /**
     * @return HeadUrl: HeadUrl
     */
    public String getHeadUrl() {
        return HeadUrl;
    }
    public void setHeadUrl(String headUrl) {
        HeadUrl = headUrl;
    }

    /**
     * Cache for getIcon; it stays null until first derived.
     */
    private String smallIcon=null;
    @Override
    public String getIcon() {
        // Derives the icon through the inherited createSmallIcon only while none is cached and
        // HeadUrl is non-empty. The result is kept in smallIcon, so a later setHeadUrl does not
        // change the icon. With an empty or null HeadUrl and nothing cached, the method returns
        // null.
        if((smallIcon==null || smallIcon.isEmpty()) && HeadUrl!=null && !HeadUrl.isEmpty())
            smallIcon=createSmallIcon(HeadUrl);
        return smallIcon;
    }

    @Override
    public int getDefaultIcon() {
        return R.drawable.default_user;
    }

    /**
     * Uses String.valueOf on a double, so 50 becomes "50.0" and 0.1 becomes "0.1"; no currency
     * formatting is applied.
     */
    @Override
    public String getContent() {
        return String.valueOf(getPay());
    }

    @Override
    public String getShowName() {
        return Name;
    }

    /**
     * Every donation reports that it can be deleted.
     */
    @Override
    public boolean deleteable() {
        return true;
    }

    /**
     * Fixed false for every donation.
     */
    @Override
    public boolean isNoTalking() {
        return false;
    }
}
