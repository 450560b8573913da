/*
 * Shows app messages in the default icon-and-text row, using the contents as the title when the
 * title is empty. Messages of type "Text" get a fixed icon, while others load their cover image.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * AppMessage列表Adapter
 *
 */
public class AppMessageListAdapter extends DefaultIconTextOnlineBaseAdapter<AppMsg> {
    /**
     * Options used when loading cover images.
     */
    private DisplayImageOptions iconOpt;                // 图标选项

    public AppMessageListAdapter(Context context, List<AppMsg> list) {
        this(context, R.layout.list_item_default_online, list);
        init();
    }

    public AppMessageListAdapter(Context context, int layoutId, List<AppMsg> list) {
        super(context, layoutId, list);
        init();
    }

    private void init() {
        iconOpt = ImageLoadUtils.getPicIconOpt();
    }

    /**
     * Leaves the row untouched when there is no item at the position.
     */
    @Override
    protected void setupData(ViewHolder holder, int position) {
        AppMsg item = getItem(position);
        if (item != null) {
            if (TextUtils.isEmpty(item.getTitle())) {
                holder.tv_title.setText(item.getContents());
            } else {
                holder.tv_title.setText(item.getTitle());
            }
            // Pending image loads are cancelled first so a cover requested for a recycled row
            // cannot replace the fixed text icon; the icon is fitted, while covers are
            // center-cropped.
            if ("Text".equals(item.getType())) {
                imageLoader.cancelDisplayTask(holder.iv_icon);
                holder.iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.iv_icon.setImageResource(R.drawable.icon_appmsg_text);
            } else {
                holder.iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageLoader.displayImage(item.getCover(), holder.iv_icon, iconOpt);
            }
        }
    }
}
