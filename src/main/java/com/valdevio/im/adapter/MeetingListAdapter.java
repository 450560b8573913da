/*
 * Fills the shared icon, title and date row for meetings. It shows the meeting title, the meeting
 * time formatted by the static DateUtils.getDateString and a fixed meeting icon, with view
 * creation and recycling left to the base adapter.
 */
package com.valdevio.im.adapter;

import android.content.Context;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.Meeting;
import com.valdevio.im.util.DateUtils;

import java.util.List;

public class MeetingListAdapter extends DefaultIconTextDateBaseAdapter<Meeting> {

    private DateUtils dateUtils;

    public MeetingListAdapter(Context mContext, List list) {
        super(mContext, list);
        dateUtils = DateUtils.getInstance(mContext);
    }

    @Override
    protected void setupData(ViewHolder holder, int position) {
        Meeting item = getItem(position);
        holder.tv_title.setText(item.getTitle());
        holder.tv_date.setText(DateUtils.getDateString(item.getMeetingTime()));
        holder.iv_icon.setImageResource(R.drawable.icon_org_meeting);
    }
}
