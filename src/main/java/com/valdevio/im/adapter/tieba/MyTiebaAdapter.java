/*
 * Shows each Tieba as a row with only its name and icon. The row uses the base adapter's view
 * holder, its image loader and the my-tieba layout. Only setupData is supplied here, and the
 * circle display options are created once in the constructor.
 */
package com.valdevio.im.adapter.tieba;

import android.content.Context;

import com.valdevio.im.R;
import com.valdevio.im.adapter.DefaultIconTextOnlineBaseAdapter;
import com.valdevio.im.dataFramework.model.Tieba;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class MyTiebaAdapter extends DefaultIconTextOnlineBaseAdapter<Tieba>{

    private DisplayImageOptions iconOpt;

    public MyTiebaAdapter(Context context, List<Tieba> items) {
        super(context, R.layout.list_item_tieba_my, items);

        iconOpt = ImageLoadUtils.getCircleOpt();

    }

    @Override
    protected void setupData(ViewHolder vh, int position) {
        Tieba item = getItem(position);

        vh.tv_title.setText(item.getName());
        imageLoader.displayImage(item.getIcon(), vh.iv_icon, iconOpt);
    }
}
