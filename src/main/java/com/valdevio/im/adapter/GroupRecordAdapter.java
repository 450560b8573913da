/*
 * Lists join requests for groups, one row per record, showing the request message, its time and a
 * status label. The record lacks the group's name and icon, so getView asks the group data loader
 * for them by group id. The listener then writes them into the row's ViewHolder, which it reads
 * from the view's tag. As an onLoadGroupListener, the adapter redraws every row when a group is
 * reported loaded, which runs getView and the loader request again.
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
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.model.GroupRecord;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.valdevio.im.util.onLoadGroupListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 用途：显示组入群申请的记录
 */
public class GroupRecordAdapter extends ArrayAdapter<GroupRecord> implements onLoadGroupListener {

    @Override
    public void onLoadGroup(ImGroup group) {
        notifyDataSetChanged();
    }

    /**
     * One holder is kept per row view in its tag, and the loader listener reads it back from that
     * same tag.
     */
    private static class ViewHolder {
        TextView tv_text;
        TextView tv_title;
        ImageView iv_icon;
        TextView tv_status;
        TextView tv_date;
    }

    protected LayoutInflater inflater;

    private DateUtils dateUtils;
    private ImageLoader imageLoader;
    private DisplayImageOptions groupIconOpt;
    private Context mContext;
    /**
     * Every row uses this layout, so it must contain the five list_item ids read in getView;
     * otherwise findViewById yields null and binding throws.
     */
    private int resource;
    /**
     * The loader comes from the ImGroupManager singleton, and every row's request goes through
     * this one instance.
     */
    private DataLoaderManger imGroupManager;

    public GroupRecordAdapter(Context context, List<GroupRecord> list) {
        this(context, R.layout.list_item_grouprecord, list);
    }
    public GroupRecordAdapter(Context context, int resource, List<GroupRecord> list) {
        super(context, resource, list);
        this.resource = resource;
        this.dateUtils = DateUtils.getInstance(context);
        this.imageLoader = ImageLoader.getInstance();
        this.groupIconOpt = ImageLoadUtils.getGroupOpt();
        this.mContext = context;
        imGroupManager = ImGroupManager.getInstance().getDataLoaderManger();
        this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(this.resource, null,false);
            viewHolder = new ViewHolder();
            viewHolder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.list_item_status);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.list_item_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GroupRecord item = getItem(position);

        // The title and icon are only cleared here. onGroupListener fills them from the group data the
        // loader returns for this row view.
        viewHolder.tv_title.setText("");
        imageLoader.displayImage(null, viewHolder.iv_icon, groupIconOpt);
        // convertView goes along with the request so the listener can reach this row's ViewHolder
        // from its tag, which is why the tag is set before this call.
        imGroupManager.loadData(convertView, item.getGroupId(), onGroupListener);

        viewHolder.tv_text.setText(item.getMessage());
        viewHolder.tv_date.setText(this.dateUtils.getShowTime(item.getRecordTime()));
        // The label is made visible on every bind; an unknown status leaves it visible with empty
        // text.
        viewHolder.tv_status.setVisibility(View.VISIBLE);
        switch (item.getStatus()) {
            case GroupRecord.STATUS_UNDO:
                viewHolder.tv_status.setText(R.string.group_record_status_undo);
                break;
            case GroupRecord.STATUS_PASS:
                viewHolder.tv_status.setText(R.string.group_record_status_pass);
                break;
            case GroupRecord.STATUS_REJECT:
                viewHolder.tv_status.setText(R.string.group_record_status_reject);
                break;
            case GroupRecord.STATUS_IGNORE:
                viewHolder.tv_status.setText(R.string.group_record_status_ignore);
                break;
            default:
                viewHolder.tv_status.setText("");
                break;
        }
        return convertView;
    }



    private OnLoadListener onGroupListener = new OnLoadListener() {
        private void setupHolder(View itemView, Object data) {
            ImGroup item = (ImGroup) data;
            // Null data or a null view leaves the row as getView cleared it.
            if (item == null || itemView == null)
                return;

            ViewHolder viewHolder = (ViewHolder) itemView.getTag();
            viewHolder.tv_title.setText(item.getName());

            imageLoader.displayImage(item.getIcon(), viewHolder.iv_icon, groupIconOpt);
        }

        // All three callbacks share setupHolder, so group data that arrives at start, on success
        // or on error is shown the same way.
        @Override
        public void onStart(View itemView, Object data) {
            setupHolder(itemView, data);
        }

        @Override
        public void onLoaded(View itemView, Object data) {
            setupHolder(itemView, data);
        }

        @Override
        public void onError(View itemView, Object data) {
            setupHolder(itemView, data);
        }
    };
}
