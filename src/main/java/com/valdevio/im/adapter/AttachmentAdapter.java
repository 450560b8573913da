/*
 * Drives a grid of attachments followed by action cells for adding and deleting. Positions below
 * list.size() are attachments and the rest index into menus, so getCount adds both sizes and
 * getItemViewType and getItem split positions at list.size(). setMenus(add, remove) rebuilds the
 * action cells only when a flag changes, while setEditState and setEditable rebuild them from the
 * current flags every time. In edit state every attachment cell shows its top icon.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {

	/**
	 * Keys stored in the action MenuItems so callers can tell the add cell from the delete cell.
	 */
	public static final int MENU_KEY_ADD = 0;
	public static final int MENU_KEY_DELETE = 1;

	private Context context;
	private LayoutInflater inflater;
	private List<Attachment> list;
	private List<MenuItem> menus;
	private boolean editState;
	private boolean editable = false;
	private boolean fillSquare = false; // 是否填充矩形样式
	private boolean add = false;
	private boolean remove = false;
	private final static int TYPE_MEMU = 0;
	private final static int TYPE_ITEM = 1;
	private final static int TYPE_COUNT = 2;
	private ImageLoader imageLoader;
	private DisplayImageOptions picIconOtp;

	private MenuItem addMenu;
	private MenuItem removeMenu;

	public AttachmentAdapter(Context context, List<Attachment> list) {
		this.context = context;
		this.list = list;
		// A null list becomes an empty AttachmentList so list.size() can be called from the start.
		if (this.list == null) {
			this.list = new AttachmentList();
		}

		menus = new ArrayList<MenuItem>();

		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		picIconOtp = ImageLoadUtils.getPicIconOpt();
	}

	/**
	 * 设置菜单
	 */
	public void setMenus(boolean add, boolean remove) {
		// Rebuilds and refreshes only when a flag changes; identical calls do nothing.
		if (this.add != add || this.remove != remove) {
			this.add = add;
			this.remove = remove;
			setMenus();
		}
	}

	/**
	 * Add is placed before remove, and each MenuItem is created once and reused. Notifying at the
	 * end is needed because getCount depends on menus.size().
	 */
	private void setMenus() {
		menus.clear();
		if (this.add) {

			if (addMenu == null) {
				addMenu = new MenuItem(MENU_KEY_ADD, R.drawable.addpicture, "", "");
			}

			menus.add(addMenu);
		}

		if (this.remove) {

			if (removeMenu == null) {
				removeMenu = new MenuItem(MENU_KEY_DELETE, R.drawable.subpicture, "", "");
			}
			menus.add(removeMenu);
		}

		notifyDataSetChanged();
	}

	/**
	 * 设置编辑状态
	 * 
	 * @param b
	 */
	public void setEditState(boolean b) {
		// Rebuilding refreshes the grid, so getItemView redraws every attachment's top icon from
		// the new state.
		editState = b;
		setMenus();
	}

	public void clear() {
		list.clear();

		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 attachments and both menus: positions 0 to 2 are attachments, 3 is add and 4 is
		// delete.
		return position < list.size() ? TYPE_ITEM : TYPE_MEMU;
	}

	/**
	 * 获取列表
	 * 
	 * @return
	 */
	public List<Attachment> getList() {
		return list;
	}

	/**
	 * 更新List
	 */
	public void updateList(List<Attachment> newList) {
		// Takes the caller's list by reference; null becomes an empty ArrayList.
		list = newList;

		if (list == null) {
			list = new ArrayList<Attachment>();

		}

		notifyDataSetChanged();
	}

	public void addAll(List<Attachment> newList) {
		if (newList != null && !newList.isEmpty()) {
			list.addAll(newList);
			notifyDataSetChanged();
		}
	}

	/**
	 * 是否为编辑状态
	 * 
	 * @return
	 */
	public boolean isEditState() {
		return editState;
	}

	@Override
	public int getCount() {
		return list.size() + menus.size();
	}

	@Override
	public Object getItem(int location) {

		if (location < list.size()) {// 列表数据
			if (location < list.size()) {
				return list.get(location);
			}
		} else {
			// Offset into menus, e.g. location 4 with 3 attachments gives 1, the delete cell when
			// both menus are on; out-of-range offsets fall through to null.
			int tposition = location - list.size();
			if (tposition > -1 && tposition < menus.size()) {
				return menus.get(tposition);
			}

		}
		return null;
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		switch (getItemViewType(position)) {
		case TYPE_MEMU:
			view = getMenuView(position, convertView, parent);
			break;
		case TYPE_ITEM:
			view = getItemView(position, convertView, parent);
			break;
		}

		return view;

	}

	public View getMenuView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_item_menu, null, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only menu positions are routed here, so the cast to MenuItem holds.
		MenuItem menu = (MenuItem) getItem(position);
		holder.icon.setVisibility(View.VISIBLE);
		holder.icon.setImageResource(menu.getIcon());

		return convertView;
	}

	/**
	 * 显示
	 */
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_item_attachment, null, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.top_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Attachment item = (Attachment) getItem(position);

		// Loads the 150-size thumbnail with the picture icon options.
		imageLoader.displayImage(item.getShowFile150(), holder.icon, picIconOtp);

		// Visibility is set both ways because recycled cells keep the previous setting.
		if (editState) {
			holder.topIcon.setVisibility(View.VISIBLE);
		} else {
			holder.topIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 是否可编辑
	 * 
	 * @return
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * 是否可编辑
	 * 
	 * @param value
	 */
	public void setEditable(boolean value) {
		editable = value;
		setMenus();
	}

	/**
	 * 是否填充矩形样式
	 * 
	 * @return
	 */
	public boolean isFillSquare() {
		return fillSquare;
	}

	/**
	 * 是否填充矩形样式
	 * 
	 * @param fillSquare
	 */
	public void setFillSquare(boolean fillSquare) {
		this.fillSquare = fillSquare;
	}

	static class ViewHolder {
		ImageView topIcon;
		ImageView icon;
	}
}
