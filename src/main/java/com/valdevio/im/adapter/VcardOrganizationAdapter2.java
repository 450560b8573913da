/*
 * Shows organizations as rows with a head image, name, job and an indicator toggled by the
 * entity's own check. getView inflates the configured layout through View.inflate only when no
 * recycled row is given, and caches four child views in a ViewHolder tag. Each bind reloads the
 * image through the shared ImageLoader, resets both texts and sets the indicator's visibility in
 * both directions, so reused rows carry nothing over from earlier items.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VcardOrganizationAdapter2 extends ArrayAdapter<ImOrganization> {

	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions orgIconOpt;
	private int resource;
	private LayoutInflater inflater;

	public VcardOrganizationAdapter2(Context mContext, List<ImOrganization> list) {
		// The default row layout is list_item_default2, which adds the list_item_authen view to
		// the ids used by the simpler organization row.
		this(mContext, R.layout.list_item_default2, list);
	}

	public VcardOrganizationAdapter2(Context mContext, int resource, List<ImOrganization> list) {
		super(mContext, resource, list);
		this.resource = resource;
		// The context is kept for View.inflate in getView.
		this.mContext = mContext;
		imageLoader = ImageLoader.getInstance();
		// Uses the same organization image options as VcardOrganizationAdapter, so both lists load
		// heads the same way.
		orgIconOpt = ImageLoadUtils.getOrgOpt();
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_title, tv_detail;
		private View v_auther;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = View.inflate(mContext, resource, null);
			holder.iv_icon = (ImageView) contentView.findViewById(R.id.list_item_icon);
			holder.tv_title = (TextView) contentView.findViewById(R.id.list_item_title);
			holder.tv_detail = (TextView) contentView.findViewById(R.id.list_item_text);
			// Only the visibility of this view changes, so it is held as a plain View.
			holder.v_auther = contentView.findViewById(R.id.list_item_authen);

			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		ImOrganization entity = getItem(position);
		imageLoader.displayImage(entity.getHead150(), holder.iv_icon, orgIconOpt);
		holder.tv_title.setText(entity.getName());
		holder.tv_detail.setText(entity.getJob());

		// When checkIsTrue returns true the indicator is shown, and otherwise it is removed from
		// layout with GONE. Setting both states matters because rows are recycled.
		if (entity.checkIsTrue()) {
			holder.v_auther.setVisibility(View.VISIBLE);
		} else {
			holder.v_auther.setVisibility(View.GONE);
		}

		return contentView;
	}
}
