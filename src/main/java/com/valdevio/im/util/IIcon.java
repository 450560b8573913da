/*
 * Contract for an item whose drawable icon is loaded from a URL.
 */
package com.valdevio.im.util;

import android.graphics.drawable.Drawable;

public interface IIcon {

	boolean isLoading();

	void setLoading(boolean isLoading);

	String getUrl();

	void setIcon(Drawable icon);

	Drawable getIcon();
}
