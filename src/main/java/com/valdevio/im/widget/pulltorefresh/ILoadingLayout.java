package com.valdevio.im.widget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Text, drawable and typeface setters for the pull-to-refresh indicator. Each label belongs to one
 * state: pulling, release, refreshing, or after refresh. Methods without the public modifier are
 * still public and abstract, as all interface methods are.
 */
public interface ILoadingLayout {

	/**
	 * Set the Label which is shown during 'Pull To Refresh'
	 * 
	 * @param pullLabel - CharSequence which will be displayed
	 */
	abstract void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the Label which is shown during 'Refreshing'
	 * 
	 * @param refreshingLabel - CharSequence which will be displayed
	 */
	abstract void setRefreshingLabel(CharSequence refreshingLabel);
	
	/**
	 * Set the Label which is shown after refreshed
	 * 
	 * @param lastUpdatedLabel - CharSequence which will be displayed
	 */
	abstract void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

	/**
	 * Set the drawable used in the loading layout
	 * 
	 * @param drawable - Drawable to display
	 */
	abstract void setLoadingDrawable(Drawable drawable);

	/**
	 * Set Typeface for all of the labels in this layout
	 * 
	 * @param tf - The Typeface to use
	 */
	abstract void setTextTypeface(Typeface tf);

	/**
	 * Set the Label which is shown during 'Release to Refresh'
	 * 
	 * @param releaseLabel - CharSequence which will be displayed
	 */
	public abstract void setReleaseLabel(CharSequence releaseLabel);

}
