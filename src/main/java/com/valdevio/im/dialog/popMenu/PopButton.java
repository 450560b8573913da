/*
 * Shows a list of PopMenuItems in a PopupWindow placed directly above an anchor view, and hides it
 * when an entry is tapped. Items are set through setItems or addItem, and the inner adapter reads
 * itemList on each layout pass. showAsDropDown measures the content, makes the popup at least as
 * wide as the anchor plus a margin and line width on each side, and positions it so its bottom
 * edge meets the anchor's top. A tap dismisses the popup first and then forwards the event
 * unchanged to the caller's listener.
 */
package com.valdevio.im.dialog.popMenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdevio.im.R;

import java.util.ArrayList;
import java.util.List;

public class PopButton implements AdapterView.OnItemClickListener {

	protected PopupWindow popupWindow;
	private AdapterView.OnItemClickListener listener;
	private boolean forceShowIcon = false;
	private View v_content;
	protected ListView listView;
	private Context context;
	private ArrayList<PopMenuItem> itemList;
	private int popmargin;
	private int lineWidth;

	public PopButton(Context context) {
		super();
		this.context= context;
		this.popmargin = context.getResources().getDimensionPixelOffset(R.dimen.popbutton_margin);
		this.lineWidth = context.getResources().getDimensionPixelOffset(R.dimen.line_width);
		itemList = new ArrayList<PopMenuItem>(5);
		v_content = LayoutInflater.from(context).inflate(R.layout.popmenu_white, null);
		listView = (ListView)v_content.findViewById(R.id.listView);
		listView.setAdapter(new PopAdapter());
		listView.setOnItemClickListener(this);
		popupWindow = new PopupWindow(v_content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// An empty BitmapDrawable is used as the popup background.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		this.listener = listener;
	}

	public void setItems(List<PopMenuItem> items){
		this.itemList.clear();
		this.itemList.addAll(items);
	}

	public  void addItem(PopMenuItem item){
		this.itemList.add(item);
	}

	public void showAsDropDown(View parent) {
		 // The content is measured with no constraint so its natural height is known before
		 // showing; that height sets how far above the anchor the popup is placed.
		 v_content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		 int menuHeight = popupWindow.getContentView().getMeasuredHeight();
		 popupWindow.setFocusable(true);
		 popupWindow.setOutsideTouchable(true);
		 // Example: anchor 200px wide, popmargin 10 and lineWidth 1 give 200+20+2 = 222. If the
		 // widest row measures 250, the popup becomes 250 wide.
		 int width = parent.getWidth()+this.popmargin*2+lineWidth*2;
		 int needwidth = getListViewWidthBasedOnChildren(listView);
		 if(needwidth>width){
			 width = needwidth;
		 }
		 popupWindow.setWidth(width);
		 int[] location = new int[2];
		 parent.getLocationOnScreen(location);
		 // The x position moves left by popmargin+lineWidth, so the extra width is split evenly
		 // around the anchor; with the numbers above it spans anchor x-11 to x+211. The y position
		 // is the anchor's top minus the menu height.
		 popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
			            location[0]-popmargin-lineWidth, location[1]-menuHeight);
	}

	public void dismiss(){
		this.popupWindow.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The listener gets the ListView and its position, so the caller maps that position back
		// to the items it supplied.
		dismiss();
		if(listener != null){
			listener.onItemClick(parent, view, position, id);
		}
	}

	private final class PopAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item_white, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem =(TextView)convertView.findViewById(R.id.textView);
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			PopMenuItem item = itemList.get(position);
			holder.groupItem.setText(item.getText());
			// An icon id of zero or below means no icon. With forceShowIcon the ImageView stays
			// visible but empty and still takes up space; otherwise it is removed from the layout.
			if(item.getIcon()<=0){
				if(forceShowIcon){
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageDrawable(null);
				}else{
					holder.icon.setVisibility(View.GONE);
				}
			}else{
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(item.getIcon());
			}

			return convertView;
		}

		private final class ViewHolder{
			public TextView groupItem;
			public ImageView icon;
	    }

	}


	public boolean isForceShowIcon() {
		return forceShowIcon;
	}

	public void setForceShowIcon(boolean forceShowIcon) {
		this.forceShowIcon = forceShowIcon;
	}


	/**
	 * Returns the widest row after inflating and measuring each one without constraints. It
	 * returns 0 when there is no adapter or no items, and the work grows with the item count
	 * because no row view is reused.
	 */
	public static int getListViewWidthBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return 0;
        }

        int maxWidth = 0;
        // listAdapter.getCount() 返回数据项的数目
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // listAdapter.getView(i, null, listView) 得到每个contentView的视图
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽度
            listItem.measure(0, 0);

            if(listItem.getMeasuredWidth() > maxWidth){
            	maxWidth= listItem.getMeasuredWidth();
            }
        }

        return maxWidth;

    }
}
