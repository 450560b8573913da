/*
 * Fills organization rows with a head image, a name and a job line. EmptyAdapter calls
 * getDataView, which inflates the layout through View.inflate with the stored context and caches
 * the icon and two text views in a ViewHolder on the tag. The image is requested from the shared
 * ImageLoader with the organization display options from ImageLoadUtils.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VcardOrganizationAdapter extends EmptyAdapter<ImOrganization> {

	/**
	 * Kept because View.inflate in getDataView takes a Context.
	 */
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions orgIconOpt;
	private int resource;

	public VcardOrganizationAdapter(Context mContext, List<ImOrganization> list) {
		// The short constructor uses list_item_default as the row layout.
		this(mContext, R.layout.list_item_default, list);
	}
	
	public VcardOrganizationAdapter(Context mContext, int resource, List<ImOrganization> list) {
		super(mContext, resource, list);
		this.resource = resource;
		this.mContext = mContext;
		imageLoader = ImageLoader.getInstance();
		// Organization rows use getOrgOpt rather than the product image options.
		orgIconOpt = ImageLoadUtils.getOrgOpt();
	}

	/**
	 * The holder's fields are private, but the enclosing adapter can still read and write them
	 * because ViewHolder is nested in it.
	 */
	public static class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_title, tv_detail;
	}

	@Override
	protected View getDataView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			holder = new ViewHolder();
			// A null root means the inflated view is returned unattached, and the list attaches it
			// after getDataView returns.
			contentView = View.inflate(mContext, resource, null);
			holder.iv_icon = (ImageView) contentView.findViewById(R.id.list_item_icon);
			holder.tv_title = (TextView) contentView.findViewById(R.id.list_item_title);
			holder.tv_detail = (TextView) contentView.findViewById(R.id.list_item_text);

			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		ImOrganization entity = getItem(position);
		// The 150-size head image loads asynchronously into the cached icon view.
		imageLoader.displayImage(entity.getHead150(), holder.iv_icon, orgIconOpt);
		holder.tv_title.setText(entity.getName());
		holder.tv_detail.setText(entity.getJob());

		return contentView;
	}
}
