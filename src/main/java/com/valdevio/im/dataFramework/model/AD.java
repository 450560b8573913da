/*
 * Model of a display item made of an image URL, a target URL, a title, a sort order, a link type
 * and a display category. Construction assigns a random UUID as KeyId, and ModelBase uses it as
 * the record key.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

public class AD extends ModelBase {
    private String KeyId = "";
    private String ImageUrl = "";
    private String ReturnUrl = "";
    private int Sort = 0;
    private String Title = "";
    private int Type = 0;
    /**
     * Values for Type; the default Type of 0 is TYPE_WEB.
     */
    public static final int TYPE_WEB = 0;
    public static final int TYPE_ORG = 1;
    /**
     * ShowType defaults to SHOWTYPE_NORMAL (-1), not 0, so a new object does not fall into
     * SHOWTYPE_FINANCE.
     */
    public static final int SHOWTYPE_NORMAL = -1;
    public static final int SHOWTYPE_FINANCE = 0;
    public static final int SHOWTYPE_TEAMBUYING = 1;
    private int ShowType = SHOWTYPE_NORMAL;

    public AD() {
        KeyId = UUID.randomUUID().toString();
    }

    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String value) {
        KeyId = value;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String value) {
        ImageUrl = value;
    }

    public String getReturnUrl() {
        return ReturnUrl;
    }

    public void setReturnUrl(String value) {
        ReturnUrl = value;
    }

    /**
     * The int field is widened to long on return, so results always stay within int range because
     * setSort only accepts int.
     */
    public long getSort() {
        return Sort;
    }

    public void setSort(int value) {
        Sort = value;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String value) {
        Title = value;
    }

    public int getType() {
        return Type;
    }

    public void setType(int value) {
        Type = value;
    }

    public int getShowType() {
        return ShowType;
    }

    public void setShowType(int showType) {
        ShowType = showType;
    }
}
