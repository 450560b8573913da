package com.valdevio.im.dataFramework.model;

/**
 * A (key, display text) pair for long-press menus and select lists. toString gives the text, so a
 * list of these can go straight into an ArrayAdapter.
 */
public class KeyValueItem {

	private String key;

	private String value;

	public KeyValueItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
