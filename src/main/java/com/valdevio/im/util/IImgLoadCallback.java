/*
 * Callback that receives a loaded drawable together with its icon item.
 */
package com.valdevio.im.util;

import android.graphics.drawable.Drawable;

public interface IImgLoadCallback {
	void onLoad(Drawable drawable, IIcon icon);
}
