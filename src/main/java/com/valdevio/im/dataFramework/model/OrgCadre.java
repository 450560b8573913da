/*
 * Holds one cadre entry of an organization: position, person name, picture, icon, description, a
 * link with its title, and create and modify times kept as strings. The constructor assigns a
 * random UUID key, which getKeyFieldValue returns. The rest are plain getters and setters that
 * store values without checking or deriving them.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

public class OrgCadre extends ModelBase {

	private String KeyId = "";
	/**
	 * Position starts empty, but PositionName, Icon and UserId have no initializer and start null;
	 * PositionSort and Sort start at 0.
	 */
	private String Position = "";
	private String Picture = "";
	private String Name = "";
	private String Description = "";
	private String Link = "";
	private String Title = "";
	/**
	 * new String() is an empty string like "", so both time fields start empty until set.
	 */
	private String CreateTime = new String();
	private String ModifTime = new String();
	/**
	 * OrganizationId ties the entry to its organization; it starts empty and is never checked
	 * here.
	 */
	private String OrganizationId = "";
    private String PositionName;// 职位 PositionName
    /**
     * PositionSort and Sort are separate ordering values, and this class never combines them, so
     * callers choose how to order entries.
     */
    private int PositionSort;
    private int Sort;

    private String Icon;

    private String UserId;

	/**
	 * Each new entry gets a random key; setKeyId replaces it for an entry that already exists.
	 */
	public OrgCadre() {
		this.KeyId = UUID.randomUUID().toString();
	}

	@Override
	public Object getKeyFieldValue() {
		return this.KeyId;
	}

	/**
	 * Id
	 *
	 * @return
	 */
	public String getKeyId() {
		return this.KeyId;
	}

	/**
	 * Id
	 *
	 * @param value
	 */
	public void setKeyId(String value) {
		this.KeyId = value;
	}

	/**
	 * 职位
	 *
	 * @return
	 */
	public String getPosition() {
		return this.Position;
	}

	/**
	 * 职位
	 *
	 * @param value
	 */
	public void setPosition(String value) {
		this.Position = value;
	}

	/**
	 * 图片
	 *
	 * @return
	 */
	public String getPicture() {
		return this.Picture;
	}

	/**
	 * 图片
	 *
	 * @param value
	 */
	public void setPicture(String value) {
		this.Picture = value;
	}

	/**
	 * 姓名
	 *
	 * @return
	 */
	public String getName() {
		return this.Name;
	}

	/**
	 * 姓名
	 *
	 * @param value
	 */
	public void setName(String value) {
		this.Name = value;
	}

	/**
	 * 说明
	 *
	 * @return
	 */
	public String getDescription() {
		return this.Description;
	}

	/**
	 * 说明
	 *
	 * @param value
	 */
	public void setDescription(String value) {
		this.Description = value;
	}

	/**
	 * 链接
	 *
	 * @return
	 */
	public String getLink() {
		return this.Link;
	}

	/**
	 * 链接
	 *
	 * @param value
	 */
	public void setLink(String value) {
		this.Link = value;
	}

	/**
	 * 链接标题
	 *
	 * @return
	 */
	public String getTitle() {
		return this.Title;
	}

	/**
	 * 链接标题
	 *
	 * @param value
	 */
	public void setTitle(String value) {
		this.Title = value;
	}

	/**
	 * 创建时间
	 *
	 * @return
	 */
	public String getCreateTime() {
		return this.CreateTime;
	}

	/**
	 * 创建时间
	 *
	 * @param value
	 */
	public void setCreateTime(String value) {
		this.CreateTime = value;
	}

	/**
	 * 修改时间
	 *
	 * @return
	 */
	public String getModifTime() {
		return this.ModifTime;
	}

	/**
	 * 修改时间
	 *
	 * @param value
	 */
	public void setModifTime(String value) {
		this.ModifTime = value;
	}

	public String getOrganizationId() {
		return this.OrganizationId;
	}

	public void setOrganizationId(String value) {
		this.OrganizationId = value;
	}

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    public String getPositionName() {
        return PositionName;
    }

    public void setPositionName(String positionName) {
        PositionName = positionName;
    }

    public int getPositionSort() {
        return PositionSort;
    }

    public void setPositionSort(int positionSort) {
        PositionSort = positionSort;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
