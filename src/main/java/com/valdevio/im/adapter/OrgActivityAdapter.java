/*
 * Binds OrgActivity items to rows that show the name, description, record date, activity date
 * range, status, icon, organization name and address. New rows are inflated from a configurable
 * layout and cache their sub-views in a ViewHolder kept as the view's tag. Every call rebinds all
 * fields, including on recycled rows. getLastItem exposes the final item, or null when the list is
 * empty.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityDyanmicsListActivity;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrgActivityAdapter extends ArrayAdapter<OrgActivity> {
    /**
     * Layout id used for each new row; defaults to R.layout.list_item_orgactivity.
     */
    private int resource;
    protected LayoutInflater inflater;
    private DisplayImageOptions orgIconOpt;
    private ImageLoader imageLoader;
    private View.OnClickListener onDynamicsChick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrgActivity item=(OrgActivity)v.getTag();
            if (item!=null){
                Intent intent = new Intent(getContext(), OrgActivityDyanmicsListActivity.class);
                intent.putExtra("activity", item);
                getContext().startActivity(intent);
            }
        }
    };

    public OrgActivityAdapter(Context context, List<OrgActivity> items){
        this(context, R.layout.list_item_orgactivity, items);
    }
    public OrgActivityAdapter(Context context, int resource, List<OrgActivity> items){
        super(context, resource, items);
        this.resource=resource;
        init();
    }
    /**
     * Called from the constructor after super, because getContext() returns the context only once
     * the ArrayAdapter constructor has stored it.
     */
    private void init(){
        inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        imageLoader = ImageLoader.getInstance();
        orgIconOpt = ImageLoadUtils.getOrgOpt();
    }
    /**
     * Returns the item at getCount()-1; for example, with five items it returns the item at index
     * 4. With zero items it returns null instead of throwing.
     */
    public OrgActivity getLastItem(){
        if (getCount()>0){
            return getItem(getCount()-1);
        }
        else {
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            // A null parent means the row root's layout parameters are ignored.
            convertView=inflater.inflate(resource, null, false);
            holder=new ViewHolder();
            holder.iv_icon=(ImageView)convertView.findViewById(R.id.list_item_icon);
            holder.tv_title=(TextView)convertView.findViewById(R.id.list_item_title);
            holder.tv_content =(TextView)convertView.findViewById(R.id.list_item_content);
            holder.tv_date=(TextView)convertView.findViewById(R.id.list_item_date);
            holder.tv_activityDate = (TextView)convertView.findViewById(R.id.list_item_activityDate);
            holder.tv_status =(TextView)convertView.findViewById(R.id.list_item_status);
            holder.tv_author =(TextView)convertView.findViewById(R.id.list_item_orgname);
            holder.tv_address =(TextView)convertView.findViewById(R.id.list_item_address);

            convertView.setTag(holder);
        }
        else{
            // Recycled row: the holder is reused, and every field below is rebound.
            holder=(ViewHolder)convertView.getTag();
        }

        OrgActivity item=getItem(position);
        holder.tv_title.setText(item.getName());
        holder.tv_content.setText(item.getDescription());
        holder.tv_date.setText(DateUtils.getDateString(item.getRecordTime()));
        // The start and end dates are merged into one range string by
        // DateUtils.buildActivityDate3, using this adapter's context.
        holder.tv_activityDate.setText(DateUtils.getInstance(getContext()).buildActivityDate3(item.getStartDate(), item.getEndDate()));
        // The item builds its status text from the context passed in.
        holder.tv_status.setText(item.getStatusString(getContext()));
        imageLoader.displayImage(item.getIcon(), holder.iv_icon, orgIconOpt);
        holder.tv_author.setText(item.getOrgName());
        holder.tv_author.setTag(item.getParentId());
        holder.tv_address.setText(item.getAddress());

        return convertView;
    }
    private static  class ViewHolder{
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_content;
        TextView tv_date;
        View v_activityMessage;
        TextView tv_activityDate;
        TextView tv_status;
        TextView tv_author;
        TextView tv_address;
    }
}
