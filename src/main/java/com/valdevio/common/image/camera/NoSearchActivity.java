/*
 * Activity base that turns down every search request from the user.
 */
package com.valdevio.common.image.camera;

import android.app.Activity;

public class NoSearchActivity extends Activity {

	public NoSearchActivity() {
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
