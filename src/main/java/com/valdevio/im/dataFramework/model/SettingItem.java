/*
 * Holds one stored setting as raw text and identifies it by the pair of parentId and targerId
 * rather than by a separate key field.
 */
package com.valdevio.im.dataFramework.model;

public class SettingItem extends ModelBase {

    private String parentId = "";
    private String targerId = "";
    private String setting = "";

    /**
     * Defaults to 0; this class only stores the value.
     */
    private int settingType = 0;

    @Override
    public Object getKeyFieldValue() {
        return this.getKeyId();
    }

    /**
     * Example: parentId "p1" and targerId "t9" give "p1_t9"; with both left empty the key is "_",
     * and an id set to null appears as the text null.
     */
    public String getKeyId()
    {
        return this.parentId + "_" + this.targerId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getTargerId() {
        return targerId;
    }

    public void setTargerId(String targerId) {
        this.targerId = targerId;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public int getSettingType() {
        return settingType;
    }

    public void setSettingType(int settingType) {
        this.settingType = settingType;
    }
}
