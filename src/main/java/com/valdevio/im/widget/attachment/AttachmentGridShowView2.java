/*
 * Shows attachment thumbnails by adding a GridLayoutFroGridView child inside this InScrollGridView
 * subclass. The overridden init runs the parent's init first, then resolves picture sizes from XML
 * attributes or R.dimen.picture_size and adds the child grid. Each setList call applies 4 columns
 * and the R.dimen.picture_spacing gap, then replaces the adapter with a new PictureAdapter over
 * the list. A tap on an item opens PreviewActivity with that item's show URL and the show URLs of
 * all items with a file URL.
 */
package com.valdevio.im.widget.attachment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.PreviewActivity;
import com.valdevio.im.adapter.PictureAdapter;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.widget.adapterView.GridLayoutFroGridView;
import com.valdevio.im.widget.adapterView.InScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class AttachmentGridShowView2 extends InScrollGridView {


    private ImageLoader imageLoader;
    private DisplayImageOptions pictureOpt;
    private ImageSize onPicShowSize;
    private GridLayoutFroGridView gridView;

    private int pictureWidth = 0;
    private int pictrueHeight = 0;
    private int onePictureMaxHeight = 0;

    private int numColumns = 4;

    protected PictureAdapter<Attachment> adapter;
    protected List<Attachment> list;

    public AttachmentGridShowView2(Context context) {
        super(context);
        init(null);
    }

    public AttachmentGridShowView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AttachmentGridShowView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * The parent's init runs first so its setup is in place before the child grid is added.
     */
    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        imageLoader = ImageLoader.getInstance();
        pictureOpt = ImageLoadUtils.getPictureOpt();

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PictureGridView);
        // -1 means unset and falls back to R.dimen.picture_size.
        pictureWidth = ta.getDimensionPixelSize(R.styleable.PictureGridView_pictureWidth, -1);
        if (pictureWidth < 0) {
            pictureWidth = getContext().getResources().getDimensionPixelSize(R.dimen.picture_size);
        }
        pictrueHeight = ta.getDimensionPixelSize(R.styleable.PictureGridView_pictureHeight, -1);
        if (pictrueHeight < 0) {
            pictrueHeight = getContext().getResources().getDimensionPixelSize(R.dimen.picture_size);
        }
        ta.recycle();

        // Only read and written through the getter and setter pair.
        onePictureMaxHeight = getContext().getResources().getDimensionPixelSize(R.dimen.picture_one_maxheight);
        onPicShowSize = ImageLoadUtils.getPictureSmallIconSize();

        list = new ArrayList<>();
        gridView = new GridLayoutFroGridView(getContext());

        gridView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(gridView);
    }

    public void setList(List<Attachment> newList) {
        if (newList == null) {
            list = new ArrayList<>();
        } else {
            list = newList;
        }

        // The same spacing is used between rows and between columns, and it is re-read on each
        // call.
        int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.picture_spacing);
        gridView.setNumColumns(numColumns);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);

        gridView.setOnItemClickListener(onItemClickListener);

        // A new adapter is made on every call, so size settings must be applied again each time,
        // as the next line does.
        adapter = new PictureAdapter<>(getContext(), list);
        adapter.setPicSize(pictureWidth, pictrueHeight);
        gridView.setAdapter(adapter);
        adapter.updateList(list);
    }

    /**
     * This listener type belongs to GridLayoutFroGridView, since clicks come from the child grid
     * and not from this view.
     */
    private GridLayoutFroGridView.OnItemClickListener onItemClickListener = new GridLayoutFroGridView.OnItemClickListener() {
        @Override
        public void onItemClick(GridLayoutFroGridView parent, View view, int position, long id) {
            Attachment item = adapter.getItem(position);
            showPicture(item.getShowFile());
        }
    };

    private void showPicture(String url) {
        ArrayList<String> urls = new ArrayList<>();
        for (Attachment item : list) {
            // As in the click handler's list, items without a file URL are left out of the preview
            // set.
            if (item.getFileUrl() != null && !item.getFileUrl().isEmpty()) {
                urls.add(item.getShowFile());
            }
        }
        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("urls", urls.toArray(new String[0]));
        getContext().startActivity(intent);
    }


    public int getOnePictureMaxHeight() {
        return onePictureMaxHeight;
    }

    public void setOnePictureMaxHeight(int onePictureMaxHeight) {
        this.onePictureMaxHeight = onePictureMaxHeight;
    }
}
