/*
 * Shows a list of IPicture items as image cells, each loaded from the item's small picture URL
 * through the shared ImageLoader. A cell is either a square layout whose ImageView fills it
 * (fill-square mode) or a FrameLayout holding an ImageView of a fixed pixel size with pixel
 * margins. Sizes and margins are given in dip and converted to pixels using the adapter's context,
 * so the context must be assigned before init runs, as the constructor does. getView reads these
 * layout settings only when it builds a new cell, so a recycled cell keeps the layout it was
 * created with.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valdevio.im.util.DimenUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.widget.SquareLayout;
import com.valdevio.im.widget.attachment.IPicture;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示图片的适配器
 */
public class PictureAdapter<T extends IPicture> extends BaseAdapter {
    private Context context;
    /**
     * Width and height in dip as last passed through setDipSize; the matching Px fields hold the
     * values getView actually applies.
     */
    private int picWidth = 0;
    private int picHeight = 0;
    private int picWidthPx = 0;
    private int picHeightPx = 0;

    private int marginTopPx = 0;
    private int marginLeftPx = 0;
    private int marginBottomPx = 0;
    private int marginRightPx = 0;
    /**
     * Zero or a negative value means there is no cap on the number of cells.
     */
    private int maxCount = 0;
    private boolean fillSquare = false;

    private List<T> list;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    public PictureAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
        // A null list is replaced by an empty one, so getCount, clear and getItem never work on
        // null.
        if (this.list == null) {
            this.list = new ArrayList<T>();
        }
        init();
    }

    /**
     * Defaults to 50 by 50 dip cells with no margins and the ImageLoadUtils display options; the
     * dip conversions here rely on context already being set.
     */
    private void init(){
        imageOptions = ImageLoadUtils.getImageOpt();
        setPicHeight(50);
        setPicWidth(50);
        imageLoader = ImageLoader.getInstance();
        setMargin(0, 0, 0, 0);
    }

    public void setImageOptions(DisplayImageOptions opt){
        imageOptions = opt;
        // Passing null restores the default options instead of leaving displayImage with none.
        if(imageOptions == null){
            imageOptions = ImageLoadUtils.getImageOpt();
        }
    }


    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return list;
    }

    public void updateList(List<T> list) {
        this.list = list;
        if (this.list == null) {
            this.list = new ArrayList<T>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the cells shown at maxCount: with 9 pictures and maxCount 4 this returns 4, and
        // with 3 pictures it returns 3.
        if (maxCount > 0) {
            return (list.size() < maxCount ? list.size() : maxCount);
        } else {
            return list.size();
        }
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv_pic = null;
        // Only a newly built cell reads fillSquare, the pixel size and the margins; a recycled
        // convertView keeps whatever layout it was built with.
        if(convertView == null){
            if(fillSquare){
                SquareLayout layout = new SquareLayout(context);
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                iv_pic = new ImageView(context);
                iv_pic.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                layout.addView(iv_pic);
                convertView = layout;
                // The tag holds the ImageView itself, and the recycle branch below casts it back.
                convertView.setTag(iv_pic);
            }else{
                FrameLayout layout = new FrameLayout(context);
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                iv_pic = new ImageView(context);
                FrameLayout.LayoutParams picLayoutParams = new FrameLayout.LayoutParams(picWidthPx, picHeightPx);
                picLayoutParams.setMargins(marginLeftPx, marginTopPx, marginRightPx, marginBottomPx);
                iv_pic.setLayoutParams(picLayoutParams);
                iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                layout.addView(iv_pic);
                convertView = layout;
                // Same tag convention as the square branch, so recycling works the same way for
                // both kinds of cell.
                convertView.setTag(iv_pic);
            }
        }else{
            iv_pic = (ImageView) convertView.getTag();
        }

        IPicture item = getItem(position);
        // Each bind reloads the image, which repoints a recycled ImageView at this position's URL.
        imageLoader.displayImage(item.getSmallPicutreUrl(), iv_pic, imageOptions);

        return convertView;
    }

    public int getPicWidth() {
        return picWidth;
    }

    private void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
        this.picWidthPx = DimenUtils.dip2px(context, picWidth);
    }

    public int getPicHeight() {
        return picHeight;
    }

    private void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
        this.picHeightPx = DimenUtils.dip2px(context, picHeight);
    }

    public void setDipSize(int width, int height) {
        setPicWidth(width);
        setPicHeight(height);
    }


    /**
     * Takes pixels directly and leaves picWidth and picHeight, the dip values the getters return,
     * unchanged.
     */
    public void setPicSize(int width, int height) {
        this.picWidthPx = width;
        this.picHeightPx = height;
    }

    /**
     * Arguments are in dip and ordered top, left, right, bottom, unlike the left, top, right,
     * bottom order that setMargins uses in getView.
     */
    public void setMargin(int top, int left, int right, int bottom){
        marginTopPx = DimenUtils.dip2px(context, top);
        marginLeftPx = DimenUtils.dip2px(context, left);
        marginRightPx = DimenUtils.dip2px(context, right);
        marginBottomPx = DimenUtils.dip2px(context, bottom);
    }

    public boolean isFillSquare() {
        return fillSquare;
    }

    public void setFillSquare(boolean fillSquare) {
        this.fillSquare = fillSquare;
        // Requests a rebind, but rows that already exist keep the cell type they were built with.
        notifyDataSetChanged();
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Unlike setFillSquare this triggers no refresh; getCount uses the new cap the next time the
     * list asks for the count.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
