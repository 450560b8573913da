/*
 * Shows a list of pictures as a scrolling-friendly grid and opens a full-screen preview when a
 * cell is tapped. init builds the inner grid once, with the cell size taken from XML attributes or
 * a default dimension. setList then creates the adapter on its first call and only swaps the data
 * on later calls. A tap looks up the picture at that position, gathers every non-empty URL from
 * the current list and starts PreviewActivity with both.
 */
package com.valdevio.im.widget.attachment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.PreviewActivity;
import com.valdevio.im.adapter.PictureAdapter;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 描 述：图片九宫格
 */
public class PictureGridShowView extends FrameLayout {

    private ImageLoader imageLoader;
    protected List<IPicture> list;
    protected PictureAdapter<IPicture> adapter;
    private DisplayImageOptions pictureOpt;

    /**
     * Pixel size of each grid cell, read in init and handed to the adapter only when it is first
     * created, so later changes here do not reach an existing adapter.
     */
    private int pictureWidth = 0;
    private int pictrueHeight = 0;

    private int onePictureMaxHeight = 0;
    private ImageSize onPicShowSize;

    private int verticalSpacing = 6;
    private int horizontalSpacing = 6;
    private int numColumns = 4;

    private InScrollGridView gridView;

    /**
     * Kept here as well as on the adapter so that a value set before setList is applied when the
     * adapter is created.
     */
    private int maxCount = 0;

    public PictureGridShowView(Context context) {
        super(context);
        init(null);
    }

    public PictureGridShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PictureGridShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Can be called before or after setList: before, the value waits in the field; after, it is
     * pushed to the live adapter at once.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        if (adapter != null) {
            adapter.setMaxCount(maxCount);
        }
    }

    protected void init(AttributeSet attrs) {
        imageLoader = ImageLoader.getInstance();
        pictureOpt = ImageLoadUtils.getPicIconOpt();

        // With a null AttributeSet, as from the one-argument constructor, no XML values are found,
        // so both sizes fall back to the picture_size dimension.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PictureGridView);
        pictureWidth = ta.getDimensionPixelSize(R.styleable.PictureGridView_pictureWidth, -1);
        // -1 is the "not set" marker, so only a missing attribute triggers the fallback, while an
        // explicit 0 is kept.
        if (pictureWidth < 0) {
            pictureWidth = getContext().getResources().getDimensionPixelSize(R.dimen.picture_size);
        }
        pictrueHeight = ta.getDimensionPixelSize(R.styleable.PictureGridView_pictureHeight, -1);
        if (pictrueHeight < 0) {
            pictrueHeight = getContext().getResources().getDimensionPixelSize(R.dimen.picture_size);
        }
        ta.recycle();

        onePictureMaxHeight = getContext().getResources().getDimensionPixelSize(R.dimen.picture_one_maxheight);
        onPicShowSize = ImageLoadUtils.getOnePictureSize();
        list = new ArrayList<IPicture>();
        gridView = new InScrollGridView(getContext());
        // The grid fills the parent's width and wraps its height, so the number of rows sets how
        // tall this view is.
        gridView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setHorizontalSpacing(horizontalSpacing);
        addView(gridView);
    }

    /**
     * A null list is replaced by an empty one, so the adapter and showPicture never iterate null.
     */
    public void setList(List<IPicture> list) {
        if (list == null) {
            this.list = new ArrayList<IPicture>();
        }
        else
            this.list = list;

        // The listener is reassigned on every call; it reads the adapter field, so it always sees
        // the current adapter.
        gridView.setOnItemClickListener(onItemClickListener);

        // Only the first call configures square fill, cell size, image options and max count;
        // later calls keep those settings and just replace the data.
        if (adapter == null) {
            adapter = new PictureAdapter<IPicture>(getContext(), this.list);
            adapter.setFillSquare(true);
            adapter.setPicSize(pictureWidth, pictrueHeight);
            adapter.setImageOptions(pictureOpt);
            adapter.setMaxCount(maxCount);
            gridView.setAdapter(adapter);
        }
        else {
            adapter.updateList(this.list);
        }
    }

    private AdapterViewBase.OnItemClickListener onItemClickListener = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
            // The position is resolved through the adapter rather than the list, so it matches
            // what the adapter is showing.
            IPicture attachment = adapter.getItem(position);
            showPicture(attachment.getPictureUrl());
        }
    };

    /**
     * Builds the preview set from this.list in order, skipping null or empty URLs, and passes the
     * tapped URL separately under "url" so the preview can start at that picture.
     */
    private void showPicture(String url) {
        ArrayList<String> list = new ArrayList<String>();
        for (IPicture item : this.list) {
            if (item.getPictureUrl() != null && item.getPictureUrl().isEmpty() == false) {
                list.add(item.getPictureUrl());
            }
        }
        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("urls", list.toArray(new String[]{}));
        // Starting the activity from the view's context works directly when that context is an
        // Activity.
        getContext().startActivity(intent);
    }

    public int getOnePictureMaxHeight() {
        return onePictureMaxHeight;
    }

    public void setOnePictureMaxHeight(int height) {
        this.onePictureMaxHeight = height;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    /**
     * Each spacing setter stores the value and applies it to the existing grid right away, so it
     * can be called at any time after construction.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        gridView.setHorizontalSpacing(horizontalSpacing);
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        gridView.setVerticalSpacing(verticalSpacing);
    }

    /**
     * The column count goes straight to the grid; the field only keeps a copy of it.
     */
    public void setNumColumns(int count) {
        this.numColumns = count;
        gridView.setNumColumns(count);
    }
}
