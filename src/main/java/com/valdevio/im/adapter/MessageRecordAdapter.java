/*
 * Shows message records as either activity cards or meeting cards, chosen by each record's
 * subtype. Binding a row sets its title and record time at once. It then asks a DataLoaderManger
 * for the target's details by target id, handing over the row view. The load callbacks find the
 * ViewHolder on that view's tag and fill in address, organization name and time. The card's link
 * view opens the activity through LinkUtils or starts MeetingDetailActivity.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.organization.orgMeeting.MeetingDetailActivity;
import com.valdevio.im.dataFramework.manager.MeetingManager;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.Meeting;
import com.valdevio.im.dataFramework.model.MessageRecord;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.PromptUtils;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageRecordAdapter extends ArrayAdapter<MessageRecord> {

    /**
     * Row types must stay within 0..TYPE_COUNT-1 for view recycling.
     */
    private static final int TYPE_ACTIVITY = 0;
    private static final int TYPE_MEETING = 1;
    private static final int TYPE_COUNT = 2;


    protected Context mContext;
    protected ImageLoader imageLoader;
    private DateUtils dateUtils;
    /**
     * Loaders taken from the singleton managers for activities and meetings.
     */
    private DataLoaderManger activityManager, meetingManager;
    private PromptUtils promptUtils;

    public MessageRecordAdapter(Context mContext, List<MessageRecord> list) {
        super(mContext, R.layout.list_item_activitymsg, list);
        this.mContext = mContext;
        imageLoader = ImageLoader.getInstance();
        dateUtils = DateUtils.getInstance(mContext);
        activityManager =  OrgActivityManager.getInstance().getDataLoaderManger();
        meetingManager = MeetingManager.getInstance().getDataLoaderManger();
        promptUtils = new PromptUtils(mContext);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        MessageRecord item = getItem(position);
        // Any subtype other than SUB_TYPE_MEETING is shown as an activity card.
        return (item.getSubType() == MessageRecord.SUB_TYPE_MEETING ? TYPE_MEETING : TYPE_ACTIVITY);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Since getItemViewType separates the two layouts, a recycled convertView always carries
        // the ViewHolder matching the chosen method.
        return (getItemViewType(position) == TYPE_MEETING) ? getMeetingView(position, convertView, parent) : getActivityView(position, convertView, parent);
    }

    private View getActivityView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.list_item_activitymsg, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.activity_card_name);
            holder.tv_date = (TextView) convertView.findViewById(R.id.list_item_date);
            holder.tv_time = (TextView) convertView.findViewById(R.id.activity_card_time);
            holder.tv_address = (TextView) convertView.findViewById(R.id.activity_card_address);
            holder.tv_orgname = (TextView) convertView.findViewById(R.id.activity_card_orgname);

            holder.v_link = convertView.findViewById(R.id.activity_card_go);
            // The click listener is attached once per created view; only the tag changes on each
            // bind.
            holder.v_link.setOnClickListener(onActivityClick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageRecord item = getItem(position);
        holder.tv_date.setText(dateUtils.getShowTime(item.getRecordTime()));
        holder.tv_title.setText(item.getTargetName());

        // The activity link tag is the target id String, which onActivityClick casts back.
        holder.v_link.setTag(item.getTargetId());
        holder.tv_title.setText(item.getTargetName());
        // Passes the row view so the callbacks can write into its holder once details are
        // available.
        activityManager.loadData(convertView, item.getTargetId(), onActivityListener);
        return convertView;
    }

    private View getMeetingView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.list_item_meetingmsg, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.card_name);
            holder.tv_date = (TextView) convertView.findViewById(R.id.list_item_date);
            holder.tv_time = (TextView) convertView.findViewById(R.id.card_time);
            holder.tv_address = (TextView) convertView.findViewById(R.id.card_address);
            holder.tv_orgname = (TextView) convertView.findViewById(R.id.card_orgname);

            holder.v_link = convertView.findViewById(R.id.card_go);
            holder.v_link.setOnClickListener(onMeetingClick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageRecord item = getItem(position);
        holder.tv_date.setText(dateUtils.getShowTime(item.getRecordTime()));
        holder.tv_title.setText(item.getTargetName());

        // The meeting link tag is the whole MessageRecord, which onMeetingClick needs for the
        // intent extras.
        holder.v_link.setTag(item);
        holder.tv_title.setText(item.getTargetName());
        meetingManager.loadData(convertView, item.getTargetId(), onMeetingListener);
        return convertView;
    }

    private OnLoadListener onMeetingListener = new OnLoadListener() {
        // All three callbacks fill the row the same way, and each returns early when data or view
        // is null.
        private void setupHolder(View convertView, Object data) {
            Meeting item = (Meeting) data;
            if (item == null || convertView == null) return;
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tv_address.setText(item.getAddress());
            holder.tv_orgname.setText(item.getOrgName());
            // Meeting time comes from the static formatter, while activity rows use the instance
            // method buildActivityDate3.
            holder.tv_time.setText(DateUtils.getDataStringCutSecond(item.getMeetingTime()));
        }

        @Override
        public void onStart(View convertView, Object data) {
            setupHolder(convertView, data);
        }

        @Override
        public void onLoaded(View convertView, Object data) {
            setupHolder(convertView, data);
        }

        @Override
        public void onError(View convertView, Object data) {
            setupHolder(convertView, data);
        }
    };
    private OnLoadListener onActivityListener = new OnLoadListener() {
        private void setupHolder(View convertView, Object data) {
            OrgActivity item = (OrgActivity) data;
            if (item == null || convertView == null) return;
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tv_address.setText(item.getAddress());
            holder.tv_orgname.setText(item.getOrgName());
            holder.tv_time.setText(dateUtils.buildActivityDate3(item.getStartDate(), item.getEndDate()));   //activityTime
        }

        @Override
        public void onStart(View convertView, Object data) {
            setupHolder(convertView, data);
        }

        @Override
        public void onLoaded(View convertView, Object data) {
            setupHolder(convertView, data);
        }

        @Override
        public void onError(View convertView, Object data) {
            setupHolder(convertView, data);
        }
    };

    private View.OnClickListener onActivityClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // TextUtils.isEmpty also covers a null tag, so untagged views do nothing.
            String tag = (String) v.getTag();
            if (!TextUtils.isEmpty(tag)) {
                LinkUtils.openOrgActivity(getContext(), tag, false);
            }
        }
    };
    private View.OnClickListener onMeetingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The record travels as an intent extra, so MessageRecord must be Serializable or
            // Parcelable; the target id also goes separately under "keyId".
            MessageRecord messageRecord = (MessageRecord) (v.getTag());
            if (messageRecord != null) {
                Intent intent = new Intent(getContext(), MeetingDetailActivity.class);
                intent.putExtra("keyId", messageRecord.getTargetId());
                intent.putExtra("messageRecord", messageRecord);
                getContext().startActivity(intent);
            }
        }
    };

    /**
     * Shared by both card layouts, whose fields are found under different view ids in each layout.
     */
    private static class ViewHolder {
        TextView tv_title, tv_date, tv_time, tv_address, tv_orgname;
        View v_link;
    }

}
