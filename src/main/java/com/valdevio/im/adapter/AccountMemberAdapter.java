/*
 * Binds a mixed Android list: account members first, then menu entries, with every position below
 * list.size() a member and the rest menus. getItem and getItemViewType both split positions on
 * that boundary. getView fills recycled rows, showing a delete badge in edit state or a no-talking
 * badge otherwise. The setters, updateList and removeById change that state and then call
 * notifyDataSetChanged so visible rows are rebound.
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
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AccountMemberAdapter extends BaseAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_MENU = 1;

	private Context context;
	private List<ImAccount> list;
	private List<MenuItem> menus;
	private LayoutInflater inflater;
	/**
	 * When true, member rows show the delete badge if deletable, and menu rows are blanked out.
	 */
	private boolean editState;
	private boolean showNoTalking=false;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOpt;

	/**
	 * Null lists are replaced with empty ones so getCount, getItem and getView never dereference
	 * null.
	 */
	public AccountMemberAdapter(Context context, List<ImAccount> list,
			List<MenuItem> menuList) {
		this.context = context;
		this.list = list;
		if (this.list == null) {
			this.list = new ArrayList<ImAccount>();
		}
		menus = menuList;
		if (menus == null) {
			menus = new ArrayList<MenuItem>();
		}
		inflater = LayoutInflater.from(context);
		imageLoader=ImageLoader.getInstance();
		imageOpt= ImageLoadUtils.getUserOpt(0);
	}

	public void setEditState(boolean value) {
		editState = value;
		this.notifyDataSetChanged();
	}
	public void setShowNoTalking(boolean value){
		this.showNoTalking=value;
		this.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position < list.size()) {
			return TYPE_ITEM;
		}
		return TYPE_MENU;
	}

	public List<ImAccount> getList() {
		return list;
	}

	public void updateList(List<ImAccount> list) {
		this.list = list;
		if (this.list == null) {
			this.list = new ArrayList<ImAccount>();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Only the first member whose key id matches is removed; a null or empty id does nothing.
	 */
	public void removeById(String id) {
		if (id == null || id.isEmpty()) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			if (id.equals(list.get(i).getKeyId())) {
				list.remove(i);
				this.notifyDataSetChanged();
				// Stopping after the first removal also keeps the loop from skipping the entry
				// that shifts into index i.
				break;
			}
		}
	}

	public boolean isEditState() {
		return editState;
	}

	@Override
	public int getCount() {
		return list.size() + menus.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < list.size()) {
			return list.get(position);
		}
		// Menu index is offset by the member count: with 3 members, position 4 maps to
		// menus.get(1).
		return menus.get(position - list.size());
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift for every later row after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row gets its views looked up once and cached in the tag; recycled rows reuse that
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.group_item_member, null,
					false);
			holder.title = (TextView) convertView.findViewById(R.id.item_text);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.topIcon =(ImageView) convertView.findViewById(R.id.top_icon);
			holder.tv_topTips=(TextView) convertView.findViewById(R.id.top_tips);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object sitem = this.getItem(position);
		if (sitem instanceof IItemShow) {
			IItemShow item=(IItemShow)sitem;
			holder.title.setText(((IItemShow) sitem).getShowName());
			imageLoader.displayImage(item.getIcon(), holder.icon,imageOpt);
			if (editState){
				holder.topIcon.setImageResource(R.drawable.deletetips);
				if (item.deleteable()) {
					holder.topIcon.setVisibility(View.VISIBLE);
				} else {
					holder.topIcon.setVisibility(View.GONE);
				}
			}
			else{
				// Hidden first so a recycled row does not keep a badge from its previous binding.
				holder.topIcon.setVisibility(View.GONE);
				if (showNoTalking&&item.isNoTalking()){

					holder.topIcon.setImageResource(R.drawable.icon_no_tacking);
					holder.topIcon.setVisibility(View.VISIBLE);
				}
			}

		} else {
			if (editState) {
				// 编辑状态
				holder.topIcon.setImageResource(R.drawable.deletetips);
				// INVISIBLE rather than GONE keeps the menu row's space in the layout while in
				// edit state.
				holder.title.setVisibility(View.INVISIBLE);
				holder.icon.setVisibility(View.INVISIBLE);
				holder.topIcon.setVisibility(View.GONE);
			} else {
				MenuItem menu = (MenuItem) sitem;
				// Visibility is restored because this recycled row may have been blanked during
				// edit state.
				holder.title.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
				holder.title.setText("");
				holder.icon.setImageResource(menu.getIcon());
				holder.topIcon.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView title,tv_topTips;
		ImageView icon,topIcon;
	}

}
