/*
 * Binds OrgActivityMember entries to rows with a display name, industry label, avatar and
 * signed-in tip. Each new row caches its sub-views in a ViewHolder stored as the view's tag, and
 * every call rebinds all four from the item.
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
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.model.OrgActivityMember;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrgActivityMemberAdapter extends ArrayAdapter<OrgActivityMember> {
    private int resource;
    private ImageLoader imageLoader;
    /**
     * Shared IndustryManager instance that writes an industry's display value into a given
     * TextView.
     */
    private IndustryManager industryManager;
    private DisplayImageOptions userIconOpt;
    private LayoutInflater inflater;

    public OrgActivityMemberAdapter(Context context, List<OrgActivityMember> items) {
        this(context, R.layout.list_item_org_activity_member, items);
    }

    public OrgActivityMemberAdapter(Context context, int resource, List<OrgActivityMember> items) {
        super(context, resource, items);
        this.resource=resource;

        industryManager=IndustryManager.getInstance();
        imageLoader = ImageLoader.getInstance();
        userIconOpt = ImageLoadUtils.getUserOpt();
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view==null){
            holder=new ViewHolder();
            // With no parent given, the layout root's layout parameters are not applied.
            view = inflater.inflate(this.resource, null);
            holder.tv_title = (TextView) view.findViewById(R.id.list_item_title);
            holder.tv_text = (TextView) view.findViewById(R.id.list_item_text);
            holder.iv_icon = (ImageView) view.findViewById(R.id.list_item_icon);
            holder.tv_tips=(TextView)view.findViewById(R.id.list_item_tips);
            view.setTag(holder);
        }
        else{
            holder=(ViewHolder)view.getTag();
        }

        OrgActivityMember item=getItem(position);
        holder.tv_title.setText(item.getShowName());
        // The manager sets tv_text itself instead of returning a string.
        industryManager.setShowValue(item.getIndustry(), holder.tv_text);
        imageLoader.displayImage(item.getHead150(), holder.iv_icon, userIconOpt);
        // The tip is shown only for members who have signed in; hiding it otherwise stops a
        // recycled row from keeping another member's tip.
        if (item.isSignIn()){
            holder.tv_tips.setVisibility(View.VISIBLE);
            holder.tv_tips.setText(R.string.tips_signined);
        }
        else{
            holder.tv_tips.setVisibility(View.GONE);
        }

        return view;
    }
    final static class ViewHolder {
        TextView tv_title;
        TextView tv_text;
        TextView tv_tips;
        ImageView iv_icon;
    }
}
