/*
 * Frame layout that shows a page indicator as "current/total" in a single inflated text view. Both
 * values start at 1, and each setter clamps its input and then rewrites the text.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valdevio.im.R;

/**
 * 显示页码信息
 * 
 */
public class PageCountView extends FrameLayout {

	// 界面元素
	private TextView tv_pageCount;
	
	// 状态
	private int pageCount = 1;
	private int showIndex = 1;
	
	public PageCountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public PageCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public PageCountView(Context context) {
		super(context);
        init(null);
	}
	
	private void init(AttributeSet attrs) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated root is itself the TextView, added at wrap-content size.
		tv_pageCount = (TextView)inflater.inflate(R.layout.view_page_count, null, false);
		addView(tv_pageCount, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	private void setupShow() {
		tv_pageCount.setText(showIndex + "/" + pageCount);
	}
	
	public int getShowIndex() {
		return showIndex;
	}
	
	public void setShowIndex(int index) {
		// Clamps to the range 1 to pageCount; for example, 0 becomes 1, and 7 becomes 5 when there
		// are 5 pages.
		if(index < 1) index = 1;
		showIndex = (index > pageCount) ? pageCount : index;
		
		setupShow();
	}
	
	public int getPageCount() {
		return pageCount;
	}
	
	public void setPageCount(int count) {
		if(count < 1) count = 1;
		// Clamps the total to the range 1 to 99, so 150 becomes 99; the current index is not
		// changed here.
		pageCount = (count > 99) ? 99 : count;
		
		setupShow();
	}
}
