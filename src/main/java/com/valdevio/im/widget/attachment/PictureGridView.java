/*
 * Shows an attachment list in one of two layouts, either a single scaled image or a grid of two or
 * three columns, and opens PreviewActivity when a picture is tapped. init reads the cell size and
 * the single-image height limit but builds no child views. Each setList call with one or more
 * items removes the current children and builds a fresh layout. A single image gets a display size
 * that fits inside a square of onePictureMaxHeight, and that size is cached on the Attachment.
 * Taps on the single image go through onClick, and taps on grid cells go through onItemClick.
 */
package com.valdevio.im.widget.attachment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.PreviewActivity;
import com.valdevio.im.adapter.PictureAdapter;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.widget.adapterView.GridLayoutFroGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片显示九宫格
 */
public class PictureGridView extends FrameLayout implements View.OnClickListener,
        GridLayoutFroGridView.OnItemClickListener {

    private ImageLoader imageLoader;
    protected List<Attachment> list;
    protected PictureAdapter<Attachment> adapter;
    private DisplayImageOptions pictureOpt;

    private int pictureWidth = 0;
    private int pictrueHeight = 0;

    /**
     * Only one of gridView or iv_picture is attached at a time. Whichever was built by the latest
     * setList is the live one.
     */
    private GridLayoutFroGridView gridView;
    private ImageView iv_picture;

    private int onePictureMaxHeight = 0;
    private ImageSize onPicShowSize;

    public PictureGridView(Context context) {
        super(context);
        init(null);

    }

    public PictureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PictureGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Same attribute handling as the show view: a missing width or height (-1) falls back to
     * picture_size. Children are created later, in setList.
     */
    private void init(AttributeSet attrs) {
        imageLoader = ImageLoader.getInstance();
        pictureOpt = ImageLoadUtils.getPictureOpt();

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PictureGridView);
        pictureWidth = ta.getDimensionPixelSize(R.styleable.PictureGridView_pictureWidth, -1);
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
        list = new ArrayList<Attachment>();
    }

    public void setList(List<Attachment> list) {
        if (list == null) {
            this.list = new ArrayList<Attachment>();
        }
        else
            this.list = list;

        // Two or more items rebuild the grid from scratch, including a new adapter, so any earlier
        // adapter state is dropped.
        if (this.list.size() > 1) {
            removeAllViews();
            //多个
            gridView = new GridLayoutFroGridView(getContext());
            int allwidth;
            int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.picture_spacing);
            // Two or four pictures make a 2x1 or 2x2 grid. Three and five or more use three
            // columns, so 3 → 1 row, 5 → 2 rows and 9 → 3 rows.
            if (this.list.size() == 2 || this.list.size() == 4) {
                allwidth = pictrueHeight * 2;
                gridView.setNumColumns(2);
            }
            else {
                allwidth = pictrueHeight * 3;
                gridView.setNumColumns(3);
            }
            gridView.setHorizontalSpacing(spacing);
            gridView.setVerticalSpacing(spacing);
            gridView.setOnItemClickListener(this);
            adapter = new PictureAdapter<>(getContext(), this.list);


            adapter.setImageOptions(pictureOpt);
            adapter.setPicSize(pictureWidth, pictrueHeight);
            gridView.setAdapter(adapter);


            // The grid wraps its content instead of filling the parent, so its width follows the
            // column count times the cell size plus spacing.
            gridView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            adapter.updateList(this.list);
            addView(gridView);
        }
        else if (this.list.size() == 1) {
            //one
            removeAllViews();
            Attachment item = this.list.get(0);
            iv_picture = new ImageView(getContext());
            // Known source dimensions give the view a fixed size. Without them, the view wraps its
            // content and relies on adjustViewBounds and setMaxHeight below.
            if (item.getWidth() > 0 && item.getHeight() > 0) {
                // A display size is computed only once per Attachment; later setList calls with
                // the same object reuse the stored value.
                if (item.getShowWidth() == 0 || item.getShowHeight() == 0) {
                    float scalew = (float) onePictureMaxHeight / item.getWidth();
                    float scaleh = (float) onePictureMaxHeight / item.getHeight();
                    // Taking the smaller factor keeps both sides within onePictureMaxHeight. For a
                    // 600x400 image with a limit of 300: scalew = 0.5 and scaleh = 0.75, so scale
                    // = 0.5 and the display size is 300x200. Small images are scaled up the same
                    // way.
                    float scale = scalew < scaleh ? scalew : scaleh;
                    int picWidth = (int) (item.getWidth() * scale);
                    int picHeight = (int) (item.getHeight() * scale);
                    item.setShowWidth(picWidth);
                    item.setShowHeight(picHeight);
                }
                iv_picture.setLayoutParams(new LayoutParams(item.getShowWidth(), item.getShowHeight()));
            }
            else {
                iv_picture.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }

            // With adjustViewBounds on, the wrap-content case keeps the image's aspect ratio while
            // capping its height at onePictureMaxHeight.
            iv_picture.setAdjustViewBounds(true);
            iv_picture.setMaxHeight(onePictureMaxHeight);
            addView(iv_picture);
            imageLoader.displayImage(item.getPictureUrl(), iv_picture, pictureOpt);
            // The click goes to onClick, which always previews the first list item, the only one
            // in this layout.
            iv_picture.setOnClickListener(this);
        }
    }

    /**
     * Collects getShowFile() of each item whose file URL is non-null and non-empty, keeping list
     * order, and passes the tapped value under "url" for PreviewActivity.
     */
    private void showPicture(String url) {
        ArrayList<String> list = new ArrayList<String>();
        for (Attachment item : this.list) {
            if (item.getFileUrl() != null && item.getFileUrl().isEmpty() == false) {
                list.add(item.getShowFile());
            }
        }

        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("urls", list.toArray(new String[]{}));
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The size check keeps an empty list from reaching get(0).
        if (list.size() > 0) {
            Attachment attachment = list.get(0);
            showPicture(attachment.getShowFile());
        }
    }

    public int getOnePictureMaxHeight() {
        return onePictureMaxHeight;
    }

    public void setOnePictureMaxHeight(int height) {
        this.onePictureMaxHeight = height;
    }

    @Override
    public void onItemClick(GridLayoutFroGridView parent, View v, int positon, long pid) {
        // The position is resolved through the adapter that setList built for the current grid.
        Attachment attachment = adapter.getItem(positon);
        showPicture(attachment.getShowFile());
    }
}
