/*
 * Lists groups with a name, a description, an image and a mark, and places a letter header above
 * each run of groups that share a sort head. The list is never null and is sorted by name both on
 * construction and in updateList. Only updateList also assigns the sort letters before sorting.
 * The header for a row is worked out by comparing its sort head with the previous row's.
 * getLetterItem gives the LetterSortAdapter base class access to the same items.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.list.ImGroupList;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GroupListLetterAdapter extends LetterSortAdapter {

	private ImGroupList list;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions groupIconOpt;
	private LayoutInflater inflater;

	/**
	 * A null list becomes an empty one. The given list is sorted in place, which also reorders it
	 * for any other holder of the same list.
	 */
	public GroupListLetterAdapter(Context context, ImGroupList items) {
		this.context = context;
		this.list = items;
		if (list == null) {
			list = new ImGroupList();
		}
		list.sortByName();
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
		// After the letters are assigned and the list is sorted, groups with the same sort head
		// sit next to each other, which the header check in getView relies on.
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
		// Ids are positions, so they change whenever updateList reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The layout is fixed and must contain the title, text, icon, letter and mark ids.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_contact2, null);
			viewHolder.text_title = (TextView) convertView
					.findViewById(R.id.list_item_title);
			viewHolder.text_subTitle = (TextView) convertView
					.findViewById(R.id.list_item_text);
			viewHolder.img_icon = (ImageView) convertView
					.findViewById(R.id.list_item_icon);
			viewHolder.text_letter = (TextView) convertView
					.findViewById(R.id.list_item_letter);
			viewHolder.iv_mark = (ImageView) convertView
					.findViewById(R.id.list_item_mark);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImGroup item = getItem(position);
		String header = item.getSortHead();

		viewHolder.text_title.setText(item.getShowName());
		viewHolder.text_subTitle.setVisibility(View.VISIBLE);
		viewHolder.text_subTitle.setText(item.getDeclared());
		// Show the letter header only where the sort letter changes
		if (position == 0) {
			if (header == null) {
				viewHolder.text_letter.setVisibility(View.GONE);
			} else {
				viewHolder.text_letter.setVisibility(View.VISIBLE);
				viewHolder.text_letter.setText(header);
			}
		} else {
			// A null head always hides the header. A row that follows a null-head row shows its
			// own non-null head, because equals on a null is false.
			if (header == null) {
				viewHolder.text_letter.setVisibility(View.GONE);
			} else if (!header.equals(list.get(position - 1).getSortHead())) {
				viewHolder.text_letter.setVisibility(View.VISIBLE);
				viewHolder.text_letter.setText(header);
			} else {
				viewHolder.text_letter.setVisibility(View.GONE);
			}
		}
		// The mark is visible only for groups with a non-empty organ id. Null or "" hides it.
		if (TextUtils.isEmpty(item.getOrganId())) {
			viewHolder.iv_mark.setVisibility(View.GONE);
		} else {
			viewHolder.iv_mark.setVisibility(View.VISIBLE);
		}
		imageLoader.displayImage(item.getHead150(), viewHolder.img_icon, groupIconOpt);
		return convertView;
	}

	static final class ViewHolder {
		TextView text_title;
		TextView text_subTitle;
		ImageView img_icon;
		TextView text_letter;
		ImageView iv_mark;
	}

	@Override
	protected IPinyinSort getLetterItem(int position) {
		return getItem(position);
	}

	@Override
	protected int getOffsetIndex() {
		return 0;
	}
}
