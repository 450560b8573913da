/*
 * Shows a swipeable full-screen gallery of the pictures passed in the launching Intent, and lets
 * the user save the visible picture from the image loader's disk cache. onCreate calls init to
 * build the loader options and the long-press menu, then reads the opening picture and the
 * optional list from the Intent. setList then attaches the pager adapter and jumps to the starting
 * page. MyPagerAdapter inflates each page on demand and starts an asynchronous load into its
 * PhotoView while toggling a progress bar. A long press on any photo opens the menu, and choosing
 * its entry copies the cached file of the current page.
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
import com.valdevio.im.widget.attachment.IPicture;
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

/**
 * 图片预览
 */
public class PreviewActivity2 extends ImActivityBase implements View.OnLongClickListener, AdapterView.OnItemClickListener{
	/**
	 * Intent key for the single picture to open; without it the screen closes at once.
	 */
	public static final String PARAME_KEY_ITEM = "item";
	/**
	 * Intent key for the whole list to page through; when it is absent the list becomes just the
	 * single picture.
	 */
	public static final String PARAME_KEY_ITEMS = "items";
	/**
	 * Intent key for the starting page; when it is missing or negative, the start is found by
	 * matching key ids.
	 */
	public static final String PARAME_KEY_INDEX = "index";

	/**
	 * Key of the only long-press menu entry, compared in onItemClick to recognise a save request.
	 */
	private static final String MENU_KEY_SAVE = "save";

    private HackyViewPager vpViewPager;
    /**
     * Picture the viewer was opened on; setList uses it to find the starting page when no index
     * was passed.
     */
    private IPicture item;
    /**
     * Pictures in page order; a pager position is used directly as an index into this list.
     */
    private List<IPicture> items;
    private MyPagerAdapter adapter;
    /**
     * Maximum decode size and the display options derived from it, both built once in init and
     * shared by every page load.
     */
    private ImageSize imageSize;
    private ImageLoader imageLoader;
    private DisplayImageOptions pictureOpt;
    /**
     * Long-press menu, created once in init and shown again on every long press.
     */
    private DialogEx menuDalog;
    private FileUtils fileUtils;
    /**
     * Label showing the position as "current/total".
     */
    private TextView tv_pictureCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the view lookups below, since the pager and the counter
        // come from it.
        setContentView(R.layout.activity_preview);

        // Runs before the Intent is read, so the loader options and the menu exist before any page
        // is created.
        init();

        tv_pictureCount = (TextView) findViewById(R.id.picture_count);

        vpViewPager = (HackyViewPager) findViewById(R.id.vpViewPager);
        vpViewPager.setOffscreenPageLimit(0);
        vpViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with each swipe.
                setPictureIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Intent intent = getIntent();
        if(intent != null){
            this.item = (IPicture) intent.getSerializableExtra(PARAME_KEY_ITEM);
            // Unchecked cast of the serialized list extra.
            this.items = (List<IPicture>) intent.getSerializableExtra(PARAME_KEY_ITEMS);
            // Without a starting picture there is nothing to show, so the activity finishes before
            // setList runs.
            if(item == null){
                finish();
                return;
            }
            // A lone picture is wrapped in a one-element list, so the pager and the counter work
            // the same way and show 1/1.
            if(items == null){
                items = new ArrayList<IPicture>();
                items.add(item);
            }
        }
        setList();
    }

    private void setPictureIndex(int index){
        // One-based position over the total: index 2 of 5 pictures shows 3/5.
        tv_pictureCount.setText((index + 1 ) + "/" + items.size());
    }


    @Override
	public void init() {
		super.init();
        // The size limit is computed first because the display options are built from it.
        this.imageSize = ImageLoadUtils.getPictureMaxSize();
        this.pictureOpt = ImageLoadUtils.getPictureOpt(imageSize, true);
        this.imageLoader = ImageLoader.getInstance();

        this.fileUtils = FileUtils.getInstance();

        // The menu has a single entry, and the activity itself is the item listener, so the user's
        // choice arrives in onItemClick.
        ArrayList<KeyValueItem> longClickMenuItems = new ArrayList<KeyValueItem>();
        longClickMenuItems.add(new KeyValueItem(MENU_KEY_SAVE, getString(R.string.menu_pic_save)));
        menuDalog = new DialogEx.SelectBuilder(this)
                .setTitle(getString(R.string.dialog_title_tips))
                .setItems(longClickMenuItems, this).create();
	}

    public void setList() {
        // Clears pages left from an earlier call before a new adapter is attached.
        vpViewPager.removeAllViews();
        int index = getIntent().getIntExtra(PARAME_KEY_INDEX, -1);

        List<View> views = new ArrayList<View>();
        // With no usable index, the list is scanned for the first picture whose key id equals the
        // opening picture's key id; a match at position 3 starts on the fourth page. Null entries
        // are skipped.
        if(index < 0){
            for(int i=0;i<(items.size());i++){
                IPicture temp = items.get(i);
                if(temp != null && temp.getKeyId().equals(item.getKeyId())){
                    index = i;
                    break;
                }
            }
        }
        // A new adapter is built on every call, so the pages reflect the current list.
        adapter = new MyPagerAdapter(items);
        vpViewPager.setAdapter(adapter);
        vpViewPager.setCurrentItem(index);
        // Sets the counter for the starting page; later pages update it through onPageSelected.
        setPictureIndex(index);
    }

    @Override
    public boolean onLongClick(View v) {
        // Attached to every PhotoView in createView; returning true consumes the press, so no
        // ordinary click follows.
        menuDalog.show();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The menu adapter yields KeyValueItem entries, and only the save key is acted on.
        KeyValueItem item = (KeyValueItem)parent.getItemAtPosition(position);
        if(MENU_KEY_SAVE.equals(item.getKey())){
            String basePath = fileUtils.getPictureDirectory();
            // The pager position is also the list index, because the adapter shows the pictures in
            // list order.
            int index = vpViewPager.getCurrentItem();
            String url = items.get(index).getPictureUrl();
            // the picture is only in the disk cache once it has finished loading
            File sourceFile = imageLoader.getDiskCache().get(url);
            // With no cache entry the image has not loaded, so the user is told there is no
            // picture to save.
            if(sourceFile == null || !sourceFile.exists()){
                showToast(getString(R.string.tips_pic_no));
            }else{
                String name = sourceFile.getName();
                // Cache file names may have no extension, so a name without a dot gets .jpg
                // appended: abc123 becomes abc123.jpg, while photo.png is left unchanged.
                if(name.indexOf(".") < 0){
                    name = name + ".jpg";
                }
                // The target path is the picture directory string followed directly by the file
                // name; the toast shows the directory on success and an error message otherwise.
                boolean result = fileUtils.copyFile(sourceFile.getPath(), basePath + name);
                if(result){
                    showToast(getString(R.string.tips_pic_save, basePath));
                }else{
                    showToast(getString(R.string.tips_pic_save_error));
                }
            }
        }
    }

    /**
     * Builds pages lazily for the pager. Each page is a freshly inflated layout with its own
     * PhotoView and progress bar, and destroyItem tears it down again.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private Queue<PhotoView> views;
        private List<IPicture> pictures;

        public MyPagerAdapter(List<IPicture> pictures){
            this.pictures = pictures;
            this.views = new LinkedList<PhotoView>();
        }

        private View createView(){
            // Inflated without a parent so that instantiateItem can add it itself; the holder
            // stored as the tag lets the load listener and destroyItem reach the child views.
            View view = getLayoutInflater().inflate(R.layout.view_picture_preview, null, false);
            ViewHolder holder = new ViewHolder();
            holder.photoView = (PhotoView)view.findViewById(R.id.picture_preview_photo);
            holder.progressBar = (ProgressBar)view.findViewById(R.id.picture_preview_progress);
            holder.photoView.setOnLongClickListener(PreviewActivity2.this);
            view.setTag(holder);
            return view;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View item = (View)object;
            ViewHolder holder = (ViewHolder)item.getTag();
            // The bitmap and the tag are dropped before removal, so the page no longer holds its
            // image or holder once the pager discards it.
            holder.photoView.setImageBitmap(null);
            item.setTag(null);
            container.removeView(item);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every position gets a fresh view; no views are recycled.
            View item = createView();
            WeakReference<View> weakReference = new WeakReference<View>(item);
            final ViewHolder holder = (ViewHolder)item.getTag();
            // The load runs asynchronously. The listener only toggles the progress bar, and on
            // failure or cancellation it shows the error icon in place of the picture.
            imageLoader.displayImage(this.pictures.get(position).getPictureUrl(), holder.photoView,
                    pictureOpt, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.photoView.setImageResource(R.drawable.icon_pic_error);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.photoView.setImageResource(R.drawable.icon_pic_error);
                        }
                    });
            // The page has to be in the container before it is returned, or the pager would have
            // nothing to lay out for this position.
            container.addView(item, 0);
            return item;
        }

        /**
         * Caches the two child views of a page so they are looked up only once, in createView.
         */
        class ViewHolder{
            PhotoView photoView;
            ProgressBar progressBar;
        }
    }

}
