/*
 * Shows followed user accounts with the shared icon-and-text row adapter, filling the avatar, name
 * and subtitle of each account.
 */
package com.valdevio.im.adapter;

import android.content.Context;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 关注用户展示适配器
 */
public class AttentionUserAdapter extends DefaultIconTextBaseAdapter<ImAccount> {

	/**
	 * User avatar options, used for every row's icon.
	 */
	private DisplayImageOptions iconOpt = ImageLoadUtils.getUserOpt();

	public AttentionUserAdapter(Context mContext, List<ImAccount> list) {
		// Defaults to the list_item_default3 row layout.
		this(mContext, R.layout.list_item_default3, list);
	}
	
	public AttentionUserAdapter(Context mContext,int resource,List<ImAccount> list) {
		super(mContext, resource, list);
	}
	

	@Override
	protected void setupData(ViewHolder holder, int position) {
		ImAccount item = getItem(position);

		// Uses the 150-size avatar; the subtitle text comes from the account itself, using the
		// adapter's context.
		imageLoader.displayImage(item.getHead150(), holder.iv_icon, iconOpt);
		holder.tv_title.setText(item.getName());
		holder.tv_detail.setText(item.getSubString(getContext()));
	}

}
