/*
 * Fills the shared icon-and-text row for organization members with name, job and head image. Both
 * constructors forward to the matching base constructor, the second passing a custom layout id.
 */
package com.valdevio.im.adapter;

import android.content.Context;

import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class MemberListAdapter extends DefaultIconTextBaseAdapter<OrganizationMember> {
    private DisplayImageOptions iconOpt;

    public MemberListAdapter(Context mContext, List<OrganizationMember> list) {
        super(mContext, list);
        // Every head image is displayed with the same user display options.
        iconOpt = ImageLoadUtils.getUserOpt();
    }

    public MemberListAdapter(Context mContext, int resId, List<OrganizationMember> list) {
        super(mContext, resId, list);
        iconOpt = ImageLoadUtils.getUserOpt();
    }

    @Override
    protected void setupData(ViewHolder holder, int position) {
        OrganizationMember item = getItem(position);
        holder.tv_title.setText(item.getName());
        holder.tv_detail.setText(item.getJob());
        // Loads the head image asynchronously through the inherited imageLoader into the recycled
        // icon view.
        imageLoader.displayImage(item.getHeadUrl(), holder.iv_icon, iconOpt);
    }
}
