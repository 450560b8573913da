package com.valdevio.im.adapter;

/**
 * Display contract for items that also carry a classify value.
 */
public interface IClassifyItemShow {
	String getShowName();

	String getClassify();

	/**
	 * 获取KeyId。
	 * 
	 * @return 返回KeyId。
	 */
	public String getKeyId();

	/**
	 * 获取Content。
	 * 
	 * @return 返回Content。
	 */
	public String getContent();

	/**
	 * 获取Icon。
	 * 
	 * @return 返回Icon。
	 */
	public String getIcon();

	/**
	 * Drawable resource id for the item's fallback icon.
	 */
	public int getDefaultIcon();
}
