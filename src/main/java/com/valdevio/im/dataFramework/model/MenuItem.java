package com.valdevio.im.dataFramework.model;

/**
 * A fixed menu row: a key the click handlers switch on, an icon (-1 for none), a title with an
 * optional second part, and a subtitle.
 */
public class MenuItem {

	private int key;

	private int icon = -1;

	private String title;

	private String title2;

	private String content;

	public MenuItem() {
	}

	public MenuItem(int key, int icon, String title, String content) {
		this.key = key;
		this.icon = icon;
		this.title = title;
		this.content = content;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getContent() {
		return content;
	}
}
