/*
 * Shows attachment pictures read-only in an InScrollListView, one under another. setItems refills
 * a list shared with the inner TiebaPicShowAdapter. getView sizes each FillImageView from the
 * attachment's width and height, puts a bottom margin under all but the last picture, and loads
 * the image at a size from ImageLoadUtils. A tap opens LinkUtils.openPicture with the
 * PictureWatchManager's URLs when one is set, else with URLs built from this list. onClearFreeView
 * blanks the bitmaps of cached views that are not in use.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.dataFramework.model.list.SocialAttachmentList;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.FillImageView;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.valdevio.im.widget.attachment.IPicture;
import com.valdevio.im.widget.attachment.PictureWatchManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

/**
 * 显示图片列表
 */
public class TiebaPicShowView extends InScrollListView implements AdapterViewBase.OnItemClickListener {
    private TiebaPicShowAdapter adapter;
    private List<SocialAttachment> items;
    private int maxWidth;
    private PictureWatchManager pictureWatchManager;

    public TiebaPicShowView(Context context) {
        super(context);
        initData(null);
        // Only this constructor turns auto release off; the inflated-view constructors keep the
        // base class setting.
        setAutoRelease(false);
    }

    public TiebaPicShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(attrs);
    }

    public TiebaPicShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(attrs);
    }

    private void initData(AttributeSet attrs){
        // This list object is created once and shared with the adapter; setItems refills it
        // instead of replacing it.
        items = new SocialAttachmentList();
        adapter = new TiebaPicShowAdapter(getContext(), items);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void setItems(List<SocialAttachment> value){
        items.clear();
        if(value != null){
            items.addAll(value);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterViewBase parent, View v, int pos, long id) {
        // The clicked item is read back through the parent and cast to IPicture to get its URL.
        IPicture item = (IPicture)parent.getItemAtPosition(pos);
        if(item != null){
            String url = item.getPictureUrl();
            String[] urls;
            // A set PictureWatchManager supplies the whole URL set in place of the one built from
            // this list.
            if(pictureWatchManager != null){
                urls = pictureWatchManager.getUrls();
            }else {
                urls = new String[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    urls[i] = items.get(i).getPictureUrl();
                }
            }
            LinkUtils.openPicture(getContext(), url,
                    urls);
        }
    }

    public void setPictureWatchManager(PictureWatchManager value){
        pictureWatchManager = value;
    }

    @Override
    public void onClearFreeView(AdapterViewBase.CacheItem[] items) {
        if(items != null) {
            for (AdapterViewBase.CacheItem item : items) {
                // Views below useCount in each cache entry are skipped; only the ones from
                // useCount on get their bitmaps cleared.
                for (int i = item.useCount; i < item.views.size(); i++) {
                    adapter.clearView(item.views.get(i));
                }
            }
        }
    }

    public PictureWatchManager getPictureWatchManager() {
        return pictureWatchManager;
    }

    /**
     * 图片列表的Adapter
     */
    class TiebaPicShowAdapter extends ArrayAdapter<SocialAttachment>{
        private ImageLoader imageLoader;
        private DisplayImageOptions picOpt;
        /**
         * Pixel offset of the listitem_margin dimension, used as the gap below each picture but
         * the last.
         */
        private int marginbottom = 0;

        public TiebaPicShowAdapter(Context context, List<SocialAttachment> objects) {
            super(context, 0, objects);
            imageLoader = ImageLoader.getInstance();
            picOpt = ImageLoadUtils.getPicIconOpt();
            marginbottom = getContext().getResources().getDimensionPixelOffset(R.dimen.listitem_margin);
        }

        public void clearView(View value){
            if(value != null) {
                ((FillImageView) value.getTag()).setImageBitmap(null);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FillImageView pic = null;
            if (convertView == null) {
                pic = new FillImageView(getContext());
                pic.setScaleType(ImageView.ScaleType.FIT_XY);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 0, 0, marginbottom);
                pic.setLayoutParams(lp);
                FrameLayout layout = new FrameLayout(getContext());
                // The same params object is set on the image and passed to addView, so later edits
                // through getLayoutParams change the params the wrapper lays out with.
                layout.addView(pic, lp);
                // The tag lets a recycled wrapper give back its image view without a lookup.
                layout.setTag(pic);
                convertView = layout;
            } else {
                pic = (FillImageView)convertView.getTag();
            }

            SocialAttachment item = getItem(position);
            // With both dimensions known the image fills its wrapper and FillImageView gets the
            // source size; otherwise it wraps its content.
            if(item.getWidth() > 0 && item.getHeight() > 0){
                pic.getLayoutParams().width = AbsListView.LayoutParams.MATCH_PARENT;
                pic.getLayoutParams().height = AbsListView.LayoutParams.MATCH_PARENT;
                pic.setSourceWidth(item.getWidth());
                pic.setSourceHeight(item.getHeight());
            }else{
                pic.getLayoutParams().width = AbsListView.LayoutParams.WRAP_CONTENT;
                pic.getLayoutParams().height = AbsListView.LayoutParams.WRAP_CONTENT;
            }
            // Only the last picture loses the bottom margin, e.g. with 3 pictures positions 0 and
            // 1 keep it, so the gap sits only between pictures.
            if(position == getCount() -1 ) {
                ((FrameLayout.LayoutParams) pic.getLayoutParams()).setMargins(0, 0, 0, 0);
            }else{
                ((FrameLayout.LayoutParams) pic.getLayoutParams()).setMargins(0, 0, 0, marginbottom);
            }
            // The target load size is derived by ImageLoadUtils from the attachment's own width
            // and height.
            ImageSize minImageSize = ImageLoadUtils.getShowPictureSize(item.getWidth(), item.getHeight());

            // Wrapping the view in ImageViewAware allows passing the explicit target size to the
            // loader.
            imageLoader.displayImage(item.getPictureUrl(), new ImageViewAware(pic), picOpt, minImageSize, null, null);

            return convertView;
        }
    }
}
