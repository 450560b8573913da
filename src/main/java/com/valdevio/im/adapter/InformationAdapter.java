/*
 * Feeds a list view with Information items drawn in one of two layouts, plus an optional trailing
 * more row. getItemViewType picks the layout: items with no parent id use the large top layout
 * with a screen-wide picture frame, and the rest use the compact sub layout. Positions past the
 * data become the more row, and getCount, getItemViewType and getItem agree on that extra position
 * when showMore is true. Covers in both layouts load through the shared ImageLoader with the same
 * display options.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.Information;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.rj.framework.util.ScreenUtil;

import java.util.List;

public class InformationAdapter extends ArrayAdapter<Information> {
    private LayoutInflater inflater;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_TOP = 1;
    private static final int TYPE_MORE = 2;
    private static final int TYPE_COUNT = 3;

    private ImageLoader imageLoader;
    /**
     * Picture frame size for top items, computed once in the constructor and applied when a top
     * row is inflated.
     */
    private int topPicWidth = 0;
    private int topPicHeight = 0;
    private boolean showMore = false;
    private ImageSize topPictureSize;
    private DisplayImageOptions pictureOpt;


    public InformationAdapter(Context context, List<Information> list) {
        super(context, R.layout.list_item_inforamtion, list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.listitem_margin);
        // Width is the screen width less a margin on each side, and height keeps a 420:230 ratio.
        // With a 1080 px screen and a 30 px margin, width is 1020 and height is 1020 * 230 / 420 =
        // 558.57, truncated to 558.
        topPicWidth = screenWidth - margin * 2;
        topPicHeight = (int) (topPicWidth * 230.0 / 420.0);
        topPictureSize = ImageLoadUtils.getPictureMaxSize();
        pictureOpt = ImageLoadUtils.getPictureOpt(topPictureSize,true);
    }

    @Override
    public int getCount() {

        // When showMore is set, one extra position is counted after the data for the more row.
        return showMore ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public int getViewTypeCount() {
        // Reporting three types makes the list view recycle a row only into a position of the same
        // type, so the holder cast and the layout chosen below match.
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int returnType = TYPE_ITEM;
        // Positions at or past the data size can only be the extra more row.
        if (position >= super.getCount()) {
            returnType = TYPE_MORE;
        } else {
            Information item = getItem(position);
            if (item.getParentID() == null || item.getParentID().isEmpty()) {
                returnType = TYPE_TOP;
            }
        }
        return returnType;
    }

    @Override
    public Information getItem(int position) {
        // Returns null for the more row instead of indexing past the underlying data.
        return position >= super.getCount() ? null : super.getItem(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder = new ViewHolder();
        int type = getItemViewType(position);

        // The more row holds no data and is inflated fresh on every call, without a holder.
        if (type == TYPE_MORE){
            view = inflater.inflate(R.layout.list_item_more, null, false);
        }else {
            if (view == null) {
                viewHolder = new ViewHolder();

                if (type == TYPE_ITEM) {
                    view = inflater.inflate(R.layout.list_item_inforamtion_sub, null, false);
                } else {
                    view = inflater.inflate(R.layout.list_item_inforamtion, null, false);
                }
                viewHolder.tv_title = (TextView) view.findViewById(R.id.list_item_title);
                viewHolder.tv_content = (TextView) view.findViewById(R.id.list_item_content);
                viewHolder.iv_icon = (ImageView) view.findViewById(R.id.list_item_icon);
                viewHolder.tv_date = (TextView) view.findViewById(R.id.list_item_date);

                // Only the top layout's picture frame is resized, and only at inflation; recycled
                // top rows keep the size already set.
                if (type == TYPE_TOP) {
                    View pic = view.findViewById(R.id.list_item_pic_layout);
                    pic.getLayoutParams().height = topPicHeight;
                    pic.getLayoutParams().width = topPicWidth;
                }
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Information item = getItem(position);
            viewHolder.tv_title.setText(item.getTitle());
            viewHolder.tv_content.setText(item.getDescription());
            viewHolder.tv_date.setText(DateUtils.getDateString(item.getCreateDate()));
            if (type == TYPE_ITEM) {
                imageLoader.displayImage(item.getCover(), viewHolder.iv_icon, pictureOpt);
            } else {
                imageLoader.displayImage(item.getCover(), viewHolder.iv_icon, pictureOpt);
            }

        }

        return view;
    }

    static final class ViewHolder {
        TextView tv_title;
        TextView tv_content;
        ImageView iv_icon;
        TextView tv_date;
    }

    public boolean isShowMore() {
        return showMore;
    }

    /**
     * Changes only what getCount reports; the list view shows or drops the extra row once it is
     * notified of a data change.
     */
    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }
}
