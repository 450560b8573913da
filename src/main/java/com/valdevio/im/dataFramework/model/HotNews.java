/*
 * Describes one hot-news entry (title, subtitle, icon, target, type, status, sort order and color)
 * with plain getters and setters. A new instance gets a random UUID as KeyId, which
 * getKeyFieldValue returns. Type is a free String field: the TYPE_ constants list the values
 * defined for it, but setType stores any value as given.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

/**
 * 热点新闻
 */
public class HotNews extends ModelBase {

	/**
	 * Values meant for the Type field; nothing in this class compares against them or restricts
	 * Type to them.
	 */
	public final static String TYPE_USER = "user" ;//个人
	public final static String TYPE_ORG = "org" ;//企业组织
	public final static String TYPE_GROUP = "group" ;//群
	public final static String TYPE_SOCIAL = "social" ;//社交
	public final static String TYPE_ACTIVITY = "activity" ;//活动
	public final static String TYPE_HELPER = "helper" ;//助手
	public final static String TYPE_MEETING = "meeting" ;//会议
	public final static String TYPE_SERVICE = "service" ;//服务
	public final static String TYPE_PRODUCT = "product" ;//产品
	public final static String TYPE_INFORMATION = "information" ;//资讯
	public final static String TYPE_APPMSG = "appmsg" ;//应用消息


    private String KeyId = "" ;

    private String Title = "" ;

    private String SubTitle = "" ;

    private String Icon = "" ;

    private String Target = "" ;

    private String Type = "" ;

    /**
     * Status and Sort start at 0 and ColorValue at -1 when not set. Color and ColorValue are
     * stored independently, and neither setter updates the other.
     */
    private int Status = 0 ;

    private int Sort = 0 ;
    
    private String Color = "" ;
    
    private int ColorValue = -1 ;

    /**
     * The key is random for each instance, so an entry read back from storage needs setKeyId
     * afterwards, or the random id stays.
     */
    public HotNews() {
        KeyId = UUID.randomUUID().toString() ;
    }

    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String KeyId) {
        this.KeyId = KeyId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public void setSubTitle(String SubTitle) {
        this.SubTitle = SubTitle;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }

    public String getTarget() {
        return Target;
    }

    public void setTarget(String Target) {
        this.Target = Target;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int Sort) {
        this.Sort = Sort;
    }

	public String getColor() {
		return Color;
	}

	public void setColor(String color) {
		this.Color = color;
	}

	public int getColorValue() {
		return ColorValue;
	}

	public void setColorValue(int colorValue) {
		this.ColorValue = colorValue;
	}

}
