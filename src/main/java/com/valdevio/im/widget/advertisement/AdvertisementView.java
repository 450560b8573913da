/*
 * Shows a swipeable row of advertisement images with a page counter and opens each ad's target
 * when it is tapped. Each constructor calls init, which inflates the layout and finds the
 * ViewPager and PageCountView. setList must then be called: it builds one ImageView per AD, starts
 * an async image load for each, and installs them in the pager. The page-change callback keeps the
 * counter in step with the pager. Clicks map back to the AD through the view's tag.
 */
package com.valdevio.im.widget.advertisement;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.AD;
import com.valdevio.im.dataFramework.model.list.ADList;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.PageCountView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdvertisementView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewPager;
	private PageCountView pv_pageCount;
	private List<AD> list;

	private ImageLoader imageLoader;
	private DisplayImageOptions picIconOpt;

	public AdvertisementView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	public AdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public AdvertisementView(Context context) {
		super(context);
		init(null);
	}
	
	private void init(AttributeSet attrs)
	{
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_advertisement, this, true);



		imageLoader = ImageLoader.getInstance();
		picIconOpt = ImageLoadUtils.getPicIconOpt();

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pv_pageCount = (PageCountView)findViewById(R.id.pagecount);

		viewPager.setOnPageChangeListener(this);

	}

	public void setList(List<AD> list)
	{
		this.list = list;
		if(this.list==null)
		{
			this.list = new ADList();
			// Points the parameter at the new ADList too, so the add below and the loop use it
			// instead of null.
			list = this.list;
		}
		// An empty list gets one blank AD, so the pager still has one page; when the caller passed
		// a non-null empty list, that same list object receives it.
		if(this.list.size()==0)
		{
			AD ad = new AD();
			list.add(ad);
		}
		pv_pageCount.setPageCount(list.size());//设置页数
		
		List<View> views = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			AD ad=  list.get(i);
			//显示图片的配置
			ImageView image = new ImageView(getContext());
			views.add(image);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The tag holds the index into list, which onClick reads back; it matches only while
			// list is not reordered after setList.
			image.setTag(i);
			image.setOnClickListener(this);

			imageLoader.displayImage(ad.getImageUrl(), image, picIconOpt);
		}

		MyPagerAdapter adapter = new MyPagerAdapter(views);
		viewPager.setAdapter(adapter);

		//随机从哪张图开始轮播
		if(list.size()>1)
		{
			Random random = new Random();
			// nextInt(size) gives 0 to size-1, so with 3 ads the pager starts on page 0, 1 or 2.
			int index = random.nextInt(list.size());
			viewPager.setCurrentItem(index);
		}

	}

	/**
	 * 适配器
	 *
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public MyPagerAdapter(List<View> listviews) {
			mListViews = listviews;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		public List<View> mListViews;

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the View itself, so identity comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View item = mListViews.get(position);
			// The page views are built once and reused, so destroyItem must remove them before
			// they can be added again.
			container.addView(item, 0);
			return item;
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// ViewPager positions start at 0 while the counter shows from 1, so position 0 is shown as
		// 1.
		position += 1;
		pv_pageCount.setShowIndex(position);

	}

	/*
	 * 滚动状态的改变
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onClick(View v) {
		int showIndex = (Integer)v.getTag();
		AD item = list.get(showIndex);
		// Types other than TYPE_WEB and TYPE_ORG do nothing on click.
		switch (item.getType())
		{
			case AD.TYPE_WEB: // 网页链接
				LinkUtils.openWeb(getContext(), item.getReturnUrl());
				break;
			case AD.TYPE_ORG: // 机构
				// For TYPE_ORG the return URL field carries the organisation id.
				String orgId = item.getReturnUrl();
				LinkUtils.openOrg(getContext(), orgId);
				break;
		}

	}
}
