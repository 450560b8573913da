/*
 * Base class for the data models. It stores the fields that IPinyinSort needs for sorting and
 * quick navigation, plus a flag that marks placeholder items. Each subclass supplies its own
 * primary key through getKeyFieldValue. createSmallIcon uses that key to turn an icon URL into its
 * thumbnail URL.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.adapter.IPinyinSort;

import java.io.Serializable;

/**
 * 对象数据基类
 * 
 */
public abstract class ModelBase implements Serializable,IPinyinSort {

	private static final long serialVersionUID = 1L;

	private String sortHead;
	
	private char sortChar;
	
	private String sortLetter;


	/**
	 * Returns an empty name by default; subclasses such as OrgActivityIssue override it to show
	 * their own name.
	 */
	@Override
	public String getShowName() {
		return "";
	}

	@Override
	public String getSortHead() {
		return sortHead;
	}

	@Override
	public void setSortHead(String sortHead) {
		this.sortHead = sortHead;
	}

	/**
	 * 快速导航
	 */
	@Override
	public char getSortChar() {
		return sortChar;
	}

	@Override
	public void setSortChar(char sortChar) {
		this.sortChar = sortChar;
	}

	@Override
	public String getSortLetter() {
		return sortLetter;
	}
	/**
	 * 排序首字母
	 */


	@Override
	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	/**
	 * False unless setEmptyItem(true) has been called, since the boolean field has no initializer.
	 */
	public boolean isEmptyItem() {
		return emptyItem;
	}

	/**
	 * 空白item
	 */
	private boolean emptyItem;
	
	public void setEmptyItem(boolean emptyItem) {
		this.emptyItem = emptyItem;
	}

   /**
     * 获取主键对应值
     * 
     * @return
     */
    public abstract Object getKeyFieldValue();

    /**
     * 根据url生成小图标的url
     * 
     * @param url 图标Url
     * @return 小图标
     */
    public String createSmallIcon(String url) {
        // The key's string form plus ".jpg" is searched for in url, and every match is replaced
        // with a "150_" prefixed copy. For example, key "k1" with url "/img/k1.jpg" gives
        // "/img/150_k1.jpg". A url that does not contain that file name comes back unchanged, and
        // a null url throws NullPointerException.
        String file = getKeyFieldValue() + ".jpg";
        String file150 = "150_" + file;
        String filename = url.replace(file, file150);

        return filename;
    }
}
