/*
 * Shows one or more images in a swipeable full-screen pager with an "n/total" counter, and lets a
 * long press save the current image. onCreate reads the tapped url and the full list of urls from
 * the intent, then setList picks the starting page and installs MyPagerAdapter. The adapter
 * inflates a PhotoView page per position and loads it through Universal Image Loader, showing a
 * progress bar meanwhile. A long press opens the dialog built in init, and its save item copies
 * the image file from the loader's disk cache into the picture directory.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import uk.co.senab.photoview.PhotoView;

public class PreviewActivity extends ImActivityBase implements View.OnLongClickListener,AdapterView.OnItemClickListener{

	private static final String MENU_KEY_SAVE = "save";
	public static final String PARAME_KEY_URL = "url";
	public static final String PARAME_KEY_URLS = "urls";
	public static final String PARAME_KEY_INDEX = "index";
	private HackyViewPager vpViewPager;
	private MyPagerAdapter adapter;
	private TextView tv_pictureCount;
	private ImageLoader imageLoader;
	private DisplayImageOptions pictureOpt;
	private ImageSize imageSize;
	private FileUtils fileUtils;
	private DialogEx menuDalog;
	private String[] urls;
	/**
	 * url is the tapped image and urls the whole gallery; when no list is passed, urls becomes a
	 * one-element array holding url.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		init();
		tv_pictureCount = (TextView) this.findViewById(R.id.picture_count);
		vpViewPager = (HackyViewPager) this.findViewById(R.id.vpViewPager);
		// ViewPager raises limits below 1 to 1, so neighbouring pages are still kept.
		vpViewPager.setOffscreenPageLimit(0);
		vpViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setPictureIndex(position);
			}
		});
		Intent intent = this.getIntent();
		if (intent != null) {
			url = intent.getStringExtra(PARAME_KEY_URL);// 当前点击的图片的地址
			urls = intent.getStringArrayExtra(PARAME_KEY_URLS);// 所有图片的地址
			if (urls == null) {
				urls = new String[1];
				urls[0] = url;
			}
		}

		setList();
	}

	private void setPictureIndex(int index) {
		// Converts the zero-based page to a one-based counter, e.g. index 2 of 5 urls shows "3/5".
		tv_pictureCount.setText((index + 1) + "/" +urls.length);
	}

	@Override
	public void init() {
		super.init();
		// init runs from onCreate before setList, so the image options are ready when the adapter
		// first loads pages.
		imageSize = ImageLoadUtils.getPictureMaxSize();
		pictureOpt = ImageLoadUtils.getPictureOpt(imageSize, true);
		imageLoader = ImageLoader.getInstance();
		fileUtils=FileUtils.getInstance();
		ArrayList<KeyValueItem> longClickMenuItems = new ArrayList<>();
		longClickMenuItems.add(new KeyValueItem(MENU_KEY_SAVE, this.getString(R.string.menu_pic_save)));
		// This activity is the dialog's item listener, so choosing save lands in onItemClick.
		menuDalog = new DialogEx.SelectBuilder(this).setTitle(getString(R.string.dialog_title_tips)).setItems(longClickMenuItems, this).create();
	}

	public void setList() {
		vpViewPager.removeAllViews();// 清空
		// -1 means no index extra was given.
		int index = this.getIntent().getIntExtra(PARAME_KEY_INDEX, -1);

		List<View> views = new ArrayList<View>();
		if (index < 0) {// 没有明确指定index，根据url计算index
			// If url appears more than once, the last match wins; a null or empty entry calls
			// finish(), but setList still installs the adapter.
			for (int i = 0; i < urls.length; i++) {
				if (urls[i] != null && url.equals(urls[i])) {
					index = i;
				}
				if (urls[i] == null || urls[i].equals(""))
					finish();
			}
		}
		// With no match the pager opens at the first image.
		if (index < 0)
			index = 0;
		adapter = new MyPagerAdapter(urls);
		vpViewPager.setAdapter(adapter);
		vpViewPager.setCurrentItem(index);
		// The counter is set directly so it is correct even if no page-change callback fires for
		// the starting page.
		setPictureIndex(index);
	}

	@Override
	public boolean onLongClick(View v) {
		menuDalog.show();
		// Returning true consumes the long press so no click follows it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		KeyValueItem item= (KeyValueItem) parent.getItemAtPosition(position);
		if(MENU_KEY_SAVE.equals(item.getKey())){
			String path=fileUtils.getPictureDirectory();
			int index=vpViewPager.getCurrentItem();
			String url=urls[index];
			// The file exists only if the loader has cached this url on disk; if not, a toast says
			// there is no picture.
			File sourceFile=imageLoader.getDiskCache().get(url);
			if(sourceFile==null){
				showToast(this.getString(R.string.tips_pic_no));
			}else{
				String name=sourceFile.getName();
				// A cached name without an extension gets ".jpg", e.g. "12345" becomes
				// "12345.jpg"; the result is appended directly to the directory path.
				if(name.indexOf(".")<0)
					name+=".jpg";
				boolean result= fileUtils.copyFile(sourceFile.getPath(),path+name);
				if(result){
					showToast(this.getString(R.string.tips_pic_save,path));
				}else{
					showToast(this.getString(R.string.tips_pic_save_error));
				}
			}
		}
	}

	public class MyPagerAdapter extends PagerAdapter {
		private String[] urls;
		private Queue<PhotoView> views;

		public MyPagerAdapter(String[] urls) {
			this.urls = urls;
			views = new LinkedList<>();
		}


		/**
		 * Each page is inflated fresh, its views kept in a ViewHolder tag, and long presses routed
		 * to the activity.
		 */
		private View createView() {
			View view = PreviewActivity.this.getLayoutInflater().inflate(R.layout.view_picture_preview, null, false);
			ViewHolder holder = new ViewHolder();
			holder.photoView = (PhotoView) view.findViewById(R.id.picture_preview_photo);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.picture_preview_progress);
			holder.photoView.setOnLongClickListener(PreviewActivity.this);
			view.setTag(holder);
			return view;
		}

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the key and the view are the same
			// object.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The bitmap and tag are cleared before removal so the detached page no longer holds
			// the image.
			View item = (View) object;
			ViewHolder holder = (ViewHolder) item.getTag();
			holder.photoView.setImageBitmap(null);
			item.setTag(null);
			container.removeView(item);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View item = createView();
			WeakReference<View> reference = new WeakReference<>(item);
			ViewHolder holder = (ViewHolder) item.getTag();

			// The listener hides the progress bar when loading ends, and on failure or
			// cancellation shows the error drawable instead.
			imageLoader.displayImage(urls[position], holder.photoView, pictureOpt, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					holder.progressBar.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					holder.progressBar.setVisibility(View.GONE);
					holder.photoView.setImageResource(R.drawable.icon_pic_error);
				}
				@Override
				public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
					holder.progressBar.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					holder.progressBar.setVisibility(View.GONE);
					holder.photoView.setImageResource(R.drawable.icon_pic_error);
				}
			});


			// The child's index in the container does not affect page order; ViewPager places
			// pages by adapter position.
			container.addView(item, 0);
			return item;
		}

		class ViewHolder {
			PhotoView photoView;
			ProgressBar progressBar;
		}
	}

}
