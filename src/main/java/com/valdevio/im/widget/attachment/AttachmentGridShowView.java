/*
 * Shows a list of attachments as a thumbnail grid inside a FrameLayout and opens a full preview
 * when one is tapped. init reads the picture width and height from XML attributes, falling back to
 * R.dimen.picture_size. It then creates the InScrollGridView child with the current spacings.
 * setList stores the list, and the first call builds a PictureAdapter with those sizes and image
 * options. Later calls only feed it the new list. A tap sends the tapped file's show URL and the
 * show URLs of all items with a file URL to PreviewActivity.
 */
package com.valdevio.im.widget.attachment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.PreviewActivity;
import com.valdevio.im.adapter.PictureAdapter;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class AttachmentGridShowView extends FrameLayout{


    private ImageLoader imageLoader;
    private DisplayImageOptions pictureOpt;
    private ImageSize onPicShowSize;
    private InScrollGridView gridView;

    private int pictureWidth = 0;
    private int pictrueHeight = 0;
    private int onePictureMaxHeight = 0;

    /**
     * Spacings are raw pixel values applied to the grid in init and again by the setters.
     */
    private int verticalSpacing = 6;
    private int horizontalSpacing = 6;
    /**
     * The grid gets a column count only through setNumColumns.
     */
    private int numColumns = 4;

    protected PictureAdapter<Attachment> adapter;
    protected List<Attachment> list;

    public AttachmentGridShowView(Context context) {
        super(context);
        init(null);
    }

    public AttachmentGridShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AttachmentGridShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    protected void init(AttributeSet attrs)
    {
        imageLoader = ImageLoader.getInstance();
        pictureOpt = ImageLoadUtils.getPicIconOpt();

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PictureGridView);
        // The -1 default marks "not set in XML".
        pictureWidth = ta.getDimensionPixelSize(R.styleable.PictureGridView_pictureWidth, -1);
        if(pictureWidth<0)
        {
            pictureWidth = getContext().getResources().getDimensionPixelSize(R.dimen.picture_size);
        }
        pictrueHeight = ta.getDimensionPixelSize(R.styleable.PictureGridView_pictureHeight, -1);
        if(pictrueHeight<0)
        {
            pictrueHeight = getContext().getResources().getDimensionPixelSize(R.dimen.picture_size);
        }
        // The TypedArray is recycled only after both dimensions are read.
        ta.recycle();

        // Only read and written through the getter and setter pair.
        onePictureMaxHeight = getContext().getResources().getDimensionPixelSize(R.dimen.picture_one_maxheight);
        onPicShowSize = ImageLoadUtils.getOnePictureSize();
        
        list = new ArrayList<>();
        gridView = new InScrollGridView(getContext());

        gridView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setHorizontalSpacing(horizontalSpacing);

        addView(gridView);
    }

    public void setList(List<Attachment> newList)
    {
        if(newList==null)
        {
            list = new ArrayList<>();
        }
        else
        {
            list = newList;
        }

        // The same listener is set again on every call, which is harmless.
        gridView.setOnItemClickListener(onItemClickListener);

        // The adapter is built once so its fill-square, size and option settings persist; later
        // calls only swap in the new list.
        if(adapter==null)
        {
            adapter = new PictureAdapter<>(getContext(), list);
            adapter.setFillSquare(true);
            adapter.setPicSize(pictureWidth, pictrueHeight);
            adapter.setImageOptions(pictureOpt);
            gridView.setAdapter(adapter);
        }
        else
        {
            adapter.updateList(list);
        }
    }

    private AdapterViewBase.OnItemClickListener onItemClickListener = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View v, int position, long pid) {

            Attachment picture = adapter.getItem(position);
            showPicture(picture.getShowFile());

        }
    };

    private void showPicture(String url) {
        ArrayList<String> urls = new ArrayList<>();
        for(Attachment item : list)
        {
            // Items with a null or empty file URL are left out, so 3 attachments with one empty
            // URL give a 2-entry array. The tapped URL is still passed separately.
            if(item.getFileUrl()!=null && !item.getFileUrl().isEmpty())
            {
                urls.add(item.getShowFile());
            }
        }
        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("url", url);
        // The extra is a String[] and not an ArrayList.
        intent.putExtra("urls", urls.toArray(new String[0]));
        getContext().startActivity(intent);
    }

    public int getOnePictureMaxHeight() {
        return onePictureMaxHeight;
    }

    public void setOnePictureMaxHeight(int onePictureMaxHeight) {
        this.onePictureMaxHeight = onePictureMaxHeight;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    /**
     * The field and the grid are updated together, so the getter matches what is shown.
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

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        gridView.setNumColumns(numColumns);
    }
}
