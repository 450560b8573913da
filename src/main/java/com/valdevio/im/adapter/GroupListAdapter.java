/*
 * Shows groups from an ImGroupList as rows with a name, a description and a remotely loaded group
 * image, using a BaseAdapter over that list. A null list, whether passed in or given later, is
 * replaced with an empty ImGroupList, so getCount and getItem never see null. updateList swaps in
 * a new list, assigns its sort letters, sorts it by name and then tells the view to refresh. The
 * constructor keeps the list in its given order.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.list.ImGroupList;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GroupListAdapter extends BaseAdapter {

	private ImGroupList list;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions groupIconOpt;
	private LayoutInflater inflater;
	private int resource;

	public GroupListAdapter(Context context, ImGroupList items) {
		this(context, R.layout.list_item_default, items);
	}
	
	/**
	 * The list is held as given, not copied, so changes made elsewhere show here only after
	 * notifyDataSetChanged.
	 */
	public GroupListAdapter(Context context, int resource, ImGroupList items) {
		this.resource = resource;
		this.context = context;
		this.list = items;
		if (list == null) {
			list = new ImGroupList();
		}
		imageLoader = ImageLoader.getInstance();
		groupIconOpt = ImageLoadUtils.getGroupOpt();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void updateList(ImGroupList list) {
		this.list = list;
		if (this.list == null) {
			this.list = new ImGroupList();
		}
		// Letters are assigned and the list is sorted before notifyDataSetChanged, so the
		// refreshed rows appear in the new order.
		this.list.setSortLetters();
		this.list.sortByName();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ImGroup getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so after updateList re-sorts the list, the same id can refer to
		// a different group.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, using the layout id chosen in the constructor.
			convertView = LayoutInflater.from(context).inflate(resource, null);
			viewHolder.text_title = (TextView) convertView
					.findViewById(R.id.list_item_title);
			viewHolder.text_subTitle = (TextView) convertView
					.findViewById(R.id.list_item_text);
			viewHolder.img_icon = (ImageView) convertView
					.findViewById(R.id.list_item_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImGroup item = getItem(position);
		String header = item.getSortHead();

		viewHolder.text_title.setText(item.getShowName());
		// Set to visible on every row, so a layout or a recycled row that hid the description
		// still shows it.
		viewHolder.text_subTitle.setVisibility(View.VISIBLE);
		viewHolder.text_subTitle.setText(item.getDeclared());
		// The group image options are used here, so group rows can differ in look from user
		// images.
		imageLoader.displayImage(item.getHead150(), viewHolder.img_icon, groupIconOpt);
		return convertView;
	}

	static final class ViewHolder {
		TextView text_title;
		TextView text_subTitle;
		ImageView img_icon;
	}
}
