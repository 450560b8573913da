/*
 * Contract for selectable items: a display name, an icon, a code and a mutable selected flag.
 */
package com.valdevio.im.adapter;

/**
 * 可选择接口 如果需要进行缓存 则需要实现getCode返回唯一为的编码数据，否则可以返回null
 * 
 * 
 */
public interface ISelect {
	String getShowName();

	String getIcon();

	String getCode();

	boolean isSelected();

	void setSelected(boolean selected);
}
