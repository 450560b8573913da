/*
 * Swipeable picture viewer: a ViewPager of images loaded through Universal Image Loader, with a
 * PageCountView on top. setUrls stores the URL array, sets the page total and installs a new
 * adapter built on that array. Each page is inflated on demand and tagged with its URL, and its
 * progress indicator is shown and hidden by the load callbacks. Selecting a page updates the
 * one-based indicator and reports the zero-based index and the URL count to the optional listener.
 * Tapping a page opens the picture view with all the URLs.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valdevio.im.R;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Pic图片浏览控件
 * 
 */
public class PagerPicView extends FrameLayout {

	// 界面元素
	private ViewPager viewPager;
	private PageCountView pageCountView;
	 
    /**
     * Shared with the adapter, which inflates every page from it.
     */
    LayoutInflater layoutInflater;
    private DisplayImageOptions picOpt;
    private ImageSize picSize;
    private ImageLoader imageLoader;
    
    private OnIndexChangeListener onIndexChangeListener;
 
    // 当前加载的图片URL
    private String[] urls;
    
    public PagerPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public PagerPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PagerPicView(Context context) {
        super(context);
        init(null);
    }
 
    private void init(AttributeSet attrs) {
    	
        // The loader and display options are obtained once and reused for every page load.
        imageLoader = ImageLoader.getInstance();
        picOpt = ImageLoadUtils.getEmptyOpt();
        picSize = ImageLoadUtils.getPictureMaxSize();
 
        // 加载界面
        removeAllViews();
        layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.view_pagepic, null, false);
        // The inflated layout fills this frame, and the pager and page counter are looked up
        // inside it.
        addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        this.viewPager = (ViewPager)v.findViewById(R.id.pagepic_pager);
        this.pageCountView = (PageCountView)v.findViewById(R.id.pagepic_pagecount);
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
		        // Pager indexes are zero-based and the indicator is one-based, so page 0 shows as
		        // 1.
		        pageCountView.setShowIndex(index + 1);
		    	if(onIndexChangeListener != null) {
		        	// Reads the outer urls array, which setUrls assigns before installing the
		        	// adapter that makes pages selectable.
		        	onIndexChangeListener.onIndexChange(index, urls.length);
		        }
			}
        	
        });
    }
 
    /**
     * 获取图片地址列表
     * @return
     */
    public String[] getUrls() {
		return urls;
	}
    
    /**
     * 设置图片地址列表进行显示
     * @param urls
     */
	public void setUrls(String[] urls) {
		// Stored first so that page-selection callbacks read this array's length.
		this.urls = urls;
		
		// 更新页码数量控件
        pageCountView.setPageCount(urls.length);
        
		// 添加图片
        MyPagerAdapter adapter = new MyPagerAdapter(urls);
        // A fresh adapter on each call replaces all pages with the new list.
        viewPager.setAdapter(adapter);
	}
	
	public void setOnIndexChangeListener(OnIndexChangeListener onIndexChangeListener) {
		this.onIndexChangeListener = onIndexChangeListener;
	}


	/**
	 * Pager图片适配器
	 *
	 */
    public class MyPagerAdapter extends PagerAdapter {
 
        /**
         * The adapter keeps its own reference, which the click handler passes to the picture
         * opener.
         */
        private String[] urls;

        public MyPagerAdapter(String[] urls) {
            this.urls = urls;
        }
        
        /**
         * Inflates one page without attaching it; instantiateItem adds it to the container.
         */
        private View createView() {
        	View v = layoutInflater.inflate(R.layout.view_pagepic_item, null, false);
        	new ViewHolder();
        	return v;
        }
        
        class ViewHolder {
        	public ImageView iv_pic;
            public View pb_wait;
        }
         
        @Override
        public void destroyItem(ViewGroup container, int position,  Object view) {
            // The object handed back here is the page view returned by instantiateItem, so it can
            // be cast and removed directly.
            View v = (View)view;
            v.setTag(null);
            container.removeView(v);
        }
 
        @Override
        public int getCount() {
            return urls.length;
        }
 
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as its key object.
            return view == object;
        }
         
        @Override  
        public Object instantiateItem(ViewGroup container, int position) {  
            View v = createView();
            
            // The page's tag holds its URL, which the click handler reads back.
            v.setTag(urls[position]);
            v.setOnClickListener(onClick);
    		ImageView pic = (ImageView)v.findViewById(R.id.pagepic_img);
                
    		// 将进度条存入tag，供加载回调控制其显示
    		pic.setTag(v.findViewById(R.id.pagepic_progress));
            // Loads asynchronously with the shared options; the listener gets this ImageView and
            // finds the progress view in its tag.
            imageLoader.displayImage(urls[position], pic, picOpt, onPicloadListener);
            
            // Inserted at index 0; the pager matches pages by the returned object, not by child
            // order.
            container.addView(v, 0);
            
            return v;
        }
        
    	/**
    	 * One listener serves every page: the URL tag of the tapped view names the picture, and
    	 * the full array is passed along.
    	 */
    	private View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
    			String url = (String)v.getTag();
    			
    			LinkUtils.openPicture(getContext(), url, urls);
			}
        };
        
    	// 图片加载回调
        private SimpleImageLoadingListener onPicloadListener = new SimpleImageLoadingListener() {
            // Cancel, complete and failure all hide the progress view, and only start shows it.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                if(view != null) {
                	View pb = (View)view.getTag();
                	if(pb != null) pb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if(view != null) {
                	View pb = (View)view.getTag();
                	if(pb != null) pb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if(view != null) {
                	View pb = (View)view.getTag();
                	if(pb != null) pb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // view is the ImageView passed to displayImage, and its tag is the progress view;
                // the null checks cover a missing view or tag.
                if(view != null) {
                	View pb = (View)view.getTag();
                	if(pb != null) pb.setVisibility(View.VISIBLE);
                }
            }
        };
    }
    
    /**
     * Receives the zero-based page index and the total URL count on each page selection.
     */
    public interface OnIndexChangeListener {
    	/**
    	 * 页面变更回调
    	 * @param index
    	 * @param count
    	 */
    	void onIndexChange(int index, int count);
    }
}
