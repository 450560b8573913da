/*
 * Adapts a list of attachments into thumbnail cells followed by an optional add cell, for editing
 * pictures. getCount reports one extra position while the list is below maxCount, or always when
 * maxCount is not positive; getItemViewType marks that trailing position as the button type and
 * getItem returns null there. Thumbnail cells tag their image and delete views with their position
 * so the shared click listeners can find the attachment. Add and delete go to OnPictureListener,
 * while tapping a picture opens LinkUtils.openPicture with every picture URL.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 贴吧图片编辑使用的Adapter
 */
public class TiebaPicEditAdapter extends ArrayAdapter<SocialAttachment> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_BUTTON = 1;
    /**
     * Zero or below means no limit, so the add cell is always appended.
     */
    private int maxCount = 0;
    protected LayoutInflater inflater;
    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions picOpt;
    private OnPictureListener onPictureListener;

    private View.OnClickListener onAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(onPictureListener != null){
                onPictureListener.onAdd();
            }
        }
    };

    private View.OnClickListener onDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position written in getView, so it reflects the last bind of this
            // recycled view.
            int pos = (int) v.getTag();
            if (onPictureListener != null) {
                onPictureListener.onDelete(pos);
            }
        }
    };

    private View.OnClickListener onPictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            SocialAttachment item = getItem(pos);
            if (item != null) {
                // getItemCount excludes the add cell; e.g. 3 pictures with a limit of 9 give
                // getCount 4 but an array of 3.
                int count = getItemCount();
                String[] urls = new String[count];
                for (int i = 0; i < count; i++) {
                    getItem(i);
                    if (item != null) {
                        urls[i] = getItem(i).getPictureUrl();
                    }
                }
                // The tapped picture's URL is passed together with all URLs in list order.
                LinkUtils.openPicture(getContext(), item.getPictureUrl(), urls);
            }
        }
    };

    public TiebaPicEditAdapter(Context context, int resource,
                               List<SocialAttachment> objects) {
        super(context, resource, objects);
        this.resource = resource;
        init();
    }

    public TiebaPicEditAdapter(Context context, List<SocialAttachment> objects) {
        this(context, R.layout.view_tieba_editpicitem, objects);
    }

    @Override
    public int getViewTypeCount() {
        // Two types let recycled thumbnail and add views be kept apart; getItemViewType returns
        // only 0 or 1 to fit this count.
        return 2;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // E.g. with maxCount 9, 3 pictures give 4 positions and 9 pictures give 9, hiding the add
        // cell; with maxCount 0 the extra position is always added.
        if(maxCount <= 0 || count < maxCount){
            count++;
        }
        return count;
    }

    /**
     * Real attachment count, without the add cell that getCount may include.
     */
    public int getItemCount(){
        return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the real count is the add cell, which with the getCount rule is
        // only ever the last position.
        return position < super.getCount() ? TYPE_ITEM : TYPE_BUTTON;
    }

    private void init() {
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        picOpt = ImageLoadUtils.getPicIconOpt();
    }

    private final class ViewHolder{
        ImageView iv_pic;
        View v_delete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(resource, null, false);
                holder = new ViewHolder();
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.list_item_pic);
                holder.v_delete = convertView.findViewById(R.id.list_item_delete);
                // Listeners are attached once when the view is created; they are shared by all
                // cells and read the position from the tag instead.
                holder.v_delete.setOnClickListener(onDeleteClick);
                holder.iv_pic.setOnClickListener(onPictureClick);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            SocialAttachment item = getItem(position);

            // Tags are rewritten on every bind so a recycled view reports its current position,
            // not the one it was created for.
            holder.iv_pic.setTag(position);
            holder.v_delete.setTag(position);
            imageLoader.displayImage(item.getSmallPicutreUrl(), holder.iv_pic, picOpt);
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_tieba_picadditem,
                        null, false);
                // The add cell carries no per-position data, so a recycled one is returned as is;
                // only its icon reacts to clicks.
                convertView.findViewById(R.id.list_item_icon).setOnClickListener(onAddClick);
            }
        }
        return convertView;
    }

    @Override
    public SocialAttachment getItem(int position) {
        // Positions at or beyond the real count, i.e. the add cell, return null instead of
        // reaching past the end of the list.
        if(position < super.getCount()) {
            return super.getItem(position);
        }else{
            return null;
        }
    }

    public void setOnPictureListener(OnPictureListener onPictureListener){
        this.onPictureListener = onPictureListener;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        // Changing the limit can add or remove the add cell, so the list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * Picture事件
     */
    interface OnPictureListener{
        /**
         * pos is an index into the list this adapter wraps.
         */
        void onDelete(int pos);
        void onAdd();
    }
}
