/*
 * Fills the base icon-and-text row for each hot news item: its title, subtitle and icon, loaded
 * with the circle display options, plus a title color taken from the item.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.HotNews;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class HotspotAdapter extends DefaultIconTextBaseAdapter<HotNews> {

	private DisplayImageOptions iconOpt = ImageLoadUtils.getCircleOpt();

	private int defaultColor;

	public HotspotAdapter(Context mContext, List<HotNews> list) {
		super(mContext, R.layout.list_item_hotnews, list);
		this.defaultColor = mContext.getResources().getColor(
				R.color.text_black);
	}

	@Override
	protected void setupData(DefaultIconTextBaseAdapter.ViewHolder vHolder, int position) {
		HotNews item = getItem(position);
		vHolder.tv_title.setText(item.getTitle());
		vHolder.tv_detail.setText(item.getSubTitle());
		this.imageLoader.displayImage(item.getIcon(), vHolder.iv_icon,
				this.iconOpt);
		vHolder.tv_title.setTextColor(getColor(item));
	}

	/**
	 * When getColorValue() is below zero, the color is worked out from getColor() and stored on
	 * the item. An empty string, or one Color.parseColor rejects such as "blue-ish", falls back to
	 * text_black, and the stored value is returned.
	 */
	private int getColor(HotNews item) {
		if (item.getColorValue() < 0) {
			if (TextUtils.isEmpty(item.getColor())) {
				item.setColorValue(this.defaultColor);
			} else {
				try {
					item.setColorValue(Color.parseColor(item.getColor()));
				} catch (Exception e) {
					item.setColorValue(this.defaultColor);
				}
			}
		}
		return item.getColorValue();
	}
}
