/*
 * Shows attachments as swipeable pages, each a grid of up to column times row thumbnails. init
 * fixes a square image size and the spacing from dimension resources and adds a ViewPager filling
 * this layout. setList clears the pager, sizes this view once if its layout height is not
 * positive, and cuts the list into consecutive sublists. Each sublist gets its own
 * GridLayoutFroGridView and PictureAdapter. Every grid reports clicks to this view, which opens
 * PreviewActivity with the tapped item's URL and the show URLs of all items.
 */
package com.valdevio.im.widget.attachment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.PreviewActivity;
import com.valdevio.im.adapter.PictureAdapter;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.widget.adapterView.GridLayoutFroGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 以ViewPager的形式显示图片
 */

public class AttachmentPagerShowView extends LinearLayout implements GridLayoutFroGridView.OnItemClickListener{
    private ViewPager viewPager;
    private int column = 4;
    private int row = 2;
    private int imageWidth;
    private int imageHeight;

    private MyPagerAdapter adapter;

    private List<Attachment> list;

    private int spacing = 0;

    public AttachmentPagerShowView(Context context) {
        super(context);
        init();
    }

    public AttachmentPagerShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttachmentPagerShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // The height copies the width, so thumbnails are square unless the setters change them.
        imageWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.picture_size);
        imageHeight = imageWidth;

        spacing = getContext().getResources().getDimensionPixelSize(R.dimen.picture_spacing);

        viewPager = new ViewPager(getContext());
        addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setList(List<Attachment> list)
    {
        // Old page views are dropped before the new pages are built.
        viewPager.removeAllViews();

        if(list==null)
        {
            list = new ArrayList<>();
        }
        this.list = list;

        // getLayoutParams() must be non-null here, so the view needs layout params before setList.
        // Heights below 1 include 0, MATCH_PARENT and WRAP_CONTENT. For example, 2 rows, 4
        // columns, 5 items, an image height of 100 and spacing 6 give 206, while 4 or fewer items
        // give 100. Once set, a positive height is kept on later calls.
        if(getLayoutParams().height<1)
        {
            if(row>1 && list.size()>column)
            {
                getLayoutParams().height = imageHeight*row + spacing*(row - 1);
            }
            else
            {
                getLayoutParams().height = imageHeight;
            }
        }
        // With the defaults, 4 columns times 2 rows gives 8 items per page.
        int pagesie = getColumn() * getRow();

        int start = 0;

        List<View> views = new ArrayList<>();
        // For example, 10 items with 8 per page give pages covering 0–8 and 8–10. An empty list
        // gives no pages.
        while (start<list.size()) {
            GridLayoutFroGridView gridView = new GridLayoutFroGridView(getContext());
            gridView.setVerticalSpacing(spacing);
            gridView.setHorizontalSpacing(spacing);
            gridView.setNumColumns(getColumn());
            int end = start + pagesie;
            if(end>list.size())
            {
                end = list.size();
            }
            // Each sublist is a view over list, so list must not change size unless setList is
            // called again.
            List<Attachment> subList = list.subList(start, end);
            start += pagesie;

            PictureAdapter adapter = new PictureAdapter(getContext(), subList);
            // A size of zero or less leaves the adapter's own default picture size.
            if(imageHeight>0 && imageWidth>0)
            {
                adapter.setPicSize(imageWidth, imageHeight);
            }
            gridView.setAdapter(adapter);
            // One listener serves every page.
            gridView.setOnItemClickListener(this);
            views.add(gridView);
        }

        adapter = new MyPagerAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onItemClick(GridLayoutFroGridView parent, View view, int position, long id) {
        // The position is relative to the tapped page, so the item comes from that page's own
        // adapter.
        Attachment item = (Attachment) parent.getItemAtPosition(position);

            Intent intent = new Intent(getContext(), PreviewActivity.class);
            // The tapped item is passed by its file URL, while the list below uses show URLs.
            intent.putExtra("url",item.getFileUrl());


            ArrayList<String> urls = new ArrayList<>();
            for(Attachment picture : list)
            {
                if(picture.getFileUrl()!=null && !picture.getFileUrl().isEmpty())
                {
                    urls.add(picture.getShowFile());
                }
            }
            intent.putExtra("urls", urls.toArray(new String[0]));
            getContext().startActivity(intent);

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
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View item = mListViews.get(position);
            container.addView(item, 0);
            return item;
        }

    }

    public int getColumn() {
        return column;
    }

    /**
     * Column, row, image size and spacing take effect only at the next setList.
     */
    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
