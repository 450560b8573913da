package com.valdevio.im.widget.pulltorefresh.internal;

import android.view.View;

/**
 * Offers the empty view through two separate paths: the user-facing setter and an internal one.
 */
public interface EmptyViewMethodAccessor {

	/*
	 * Allows an Empty View to be set.
	 */
	void setEmptyView(View emptyView);

	/*
	 * Allows an Empty View to be set internally, without
	 * setEmptyView() being called from the user.
	 */
	void setEmptyViewInternal(View emptyView);

}
