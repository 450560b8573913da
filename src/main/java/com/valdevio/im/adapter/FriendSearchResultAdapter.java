/*
 * Renders account search results as rows with the account's display name, a subtitle from the
 * account, a remotely loaded head image and a badge. getView inflates and holds the four views
 * once per new row, then sets all of them for every position from the ImAccount at that position.
 * The image loader and user image options are fetched once in the constructor and shared by all
 * rows.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FriendSearchResultAdapter extends ArrayAdapter<ImAccount> {
	private IndustryManager industryManager;
	protected int resource;
	protected ImageLoader imageLoader;

	protected Context mContext;
	private DisplayImageOptions userIconOpt;

	public FriendSearchResultAdapter(Context mContext, List<ImAccount> list) {
		this(mContext, R.layout.list_item_user, list);
	}

	/**
	 * The layout must contain the icon, title, text and authen ids that getView looks up.
	 */
	public FriendSearchResultAdapter(Context mContext, int resource,
			List<ImAccount> list) {
		super(mContext, resource, list);
		this.resource = resource;
		this.mContext = mContext;
		imageLoader = ImageLoader.getInstance();
		userIconOpt = ImageLoadUtils.getUserOpt();
		industryManager = IndustryManager.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, resource, null);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.list_item_icon);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.list_item_title);
			holder.tv_detail = (TextView) convertView
					.findViewById(R.id.list_item_text);
			holder.iv_authen = (ImageView) convertView
					.findViewById(R.id.list_item_authen);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImAccount item = getItem(position);

		holder.tv_title.setText(item.getShowName());
		// The subtitle needs the adapter's context, passed here through getContext.
		holder.tv_detail.setText(item.getSubString(getContext()));

		// displayImage is called for every row, recycled or not, so a reused ImageView is given
		// the current account's image instead of keeping the previous one.
		imageLoader.displayImage(item.getHead150(), holder.iv_icon, userIconOpt);
		
		// Both branches set the badge, so a recycled row never keeps a badge from another account.
		// The badge is visible only when checkIsTrue returns true.
		if(item.checkIsTrue()){
			holder.iv_authen.setVisibility(View.VISIBLE);
		}
		else{
			holder.iv_authen.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class ViewHolder {
		public TextView tv_title;
		public TextView tv_detail;
		public ImageView iv_icon;
		public ImageView iv_authen;
	}
}
