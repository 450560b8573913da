/*
 * Horizontal breadcrumb bar backed by an inner adapter that holds a growing list of navigation
 * items. Callers append items with addItem. Tapping an item or calling back goes through
 * setNavigation, which asks the optional listener first. Unless the listener returns false,
 * setNavigation trims every item after the chosen one. back targets the second-to-last item, so a
 * bar with one item or none reports false and changes nothing.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdevio.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航条
 * 
 */
public class NavigationBar extends HorizontalListView implements AdapterView.OnItemClickListener {

	// 数据
	private NavigationAdapter adapter;
	
	// 回调
	private OnNavigationClickListener onNavigationClickListener;
	
	
    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    
    private void init(AttributeSet attrs) {
    	
    	adapter = new NavigationAdapter(getContext());
    	setAdapter(adapter);
    	setOnItemClickListener(this);
    }
    
    /**
     * 添加导航项目
     * @param item
     */
    public void addItem(NavigationItem item) {
    	adapter.addItem(item);
    }
    
    /**
     * 删除指定位置后的所有项目
     * @param index
     */
    public void removeItemAfter(int index) {
    	// Keeps the items at positions 0 through index and refreshes the bar.
    	adapter.removeAfter(index);
    }
    
    /**
     * 获取导航项目数量
     * @return int
     */
    public int getCount() {
    	return adapter.getCount();
    }
    
    /**
     * 后退
     */
    public boolean back() {
    	// Example: with items A, B, C the count is 3, so back selects index 1 and, if the listener
    	// allows it, C is removed.
    	if(adapter.getCount() <= 1) {
    		return false;
    		
    	}
    	else {
    		// 显示上一级的内容
    		setNavigation(adapter.getCount() - 2);
    		return true;
    	}
    }
    
    /**
     * Shared by taps and back: the listener sees the chosen item first and decides whether the bar
     * trims itself.
     */
    private void setNavigation(int index) {
    	
    	NavigationItem item = adapter.getItem(index);
    	
    	// 通知导航点击
    	boolean isAction = true;
    	if(onNavigationClickListener != null) {
    		// A false return leaves the bar untouched; with no listener set, the trim always
    		// happens.
    		isAction = onNavigationClickListener.onClick(item);
    	}
    	
		// 调整导航条的状态
    	if(isAction) {
    		removeItemAfter(index);
    	}
    }
    
	/**
	 * 导航点击事件
	 *
	 */
	public interface OnNavigationClickListener {
		/**
		 * 导航点击操作
		 * @param item 导航项目
		 * @return 如果true，继续后续动作，否则拦截动作
		 */
		boolean onClick(NavigationItem item);
	}


	/**
	 * The list position is the same as the item index in the adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		setNavigation(position);
	}

	
	public OnNavigationClickListener getOnNavigationClickListener() {
		return onNavigationClickListener;
	}

	public void setOnNavigationClickListener(OnNavigationClickListener onNavigationClickListener) {
		this.onNavigationClickListener = onNavigationClickListener;
	}

	/**
	 * 导航适配器
	 *
	 */
	class NavigationAdapter extends BaseAdapter  {

	    private LayoutInflater inflater;
	    // 数据列表
	    private List<NavigationItem> list;

	    /**
	     * 构造适配器
	     * @param context
	     */
	    public NavigationAdapter(Context context) {
	        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        list = new ArrayList<NavigationItem>();
	    }
	    
	    /**
	     * 添加项目
	     * @param item 导航项目
	     */
	    public void addItem(NavigationItem item) {
	        // Null items are ignored, so they never take a position.
	        if(item != null) {
	            list.add(item);
	            notifyDataSetChanged();
	        }
	    }
	    
	    /**
	     * 删除（位置）后的所有项目
	     * @param index
	     */
	    public void removeAfter(int index) {
	    	// Removes at the same position until only index + 1 items remain; an index at or past
	    	// the last item removes nothing but still notifies.
	    	int i = index + 1;
	    	while(list.size() > i) {
	    		list.remove(i);
	    	}
            notifyDataSetChanged();
	    }
	    
	    @Override
	    public int getCount() {
	        return list.size();
	    }

	    @Override
	    public NavigationItem getItem(int index) {
	        return list.get(index);
	    }

	    @Override
	    public long getItemId(int index) {
	        // Positions serve as ids.
	        return index;
	    }

	    @Override
	    public View getView(int index, View convertView, ViewGroup parent) {
	        TextView tv_text;
	        // A new row keeps its TextView in its tag, so a recycled row skips the lookup.
	        if(convertView == null) {
	            convertView = inflater.inflate(R.layout.list_item_navigation, null, false);
	            tv_text = (TextView)convertView.findViewById(R.id.list_item_text);
	            convertView.setTag(tv_text);
	        }
	        else {
	            tv_text = (TextView)convertView.getTag();
	        }

	        // 设置界面元素
	        NavigationItem item = getItem(index);
	        tv_text.setText(item.getName());
	        
	        return convertView;
	    }
	}
}
