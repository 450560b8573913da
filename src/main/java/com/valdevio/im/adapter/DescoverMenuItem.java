/*
 * Extends a menu item with display data that DiscoverListAdapter reads: whether to show the extra
 * section, an image address for it, and whether to show its point. The two flags default to false
 * and the head to null.
 */
package com.valdevio.im.adapter;

import com.valdevio.im.dataFramework.model.MenuItem;

public class DescoverMenuItem extends MenuItem {
	private boolean showMore;
	private String head;
	private boolean showPoint;
	
	public DescoverMenuItem(){
		
	}
	
	/**
	 * Key, icon and title are set through the inherited setters. The icon is later passed to
	 * setImageResource, so it must be a drawable resource id.
	 */
	public DescoverMenuItem(int key, int icon, String title){
		setKey(key);
		setIcon(icon);
		setTitle(title);
	}

	public boolean isShowMore() {
		return showMore;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public boolean isShowPoint() {
		return showPoint;
	}

	public void setShowPoint(boolean showPoint) {
		this.showPoint = showPoint;
	}
}
