/*
 * Binds OrgActivity items to a slimmer row that shows only the name, address, date range, icon and
 * organization name. Sub-views are looked up once per inflated row and cached in a tagged
 * ViewHolder, and every call rebinds all of them.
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
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrgActivityAdapter2 extends ArrayAdapter<OrgActivity> {
    /**
     * Layout used for new rows; defaults to R.layout.list_item_orgactivity2.
     */
    private int resource;
    protected LayoutInflater inflater;
    private DisplayImageOptions orgIconOpt;
    private ImageLoader imageLoader;

    public OrgActivityAdapter2(Context context, List<OrgActivity> items){
        this(context, R.layout.list_item_orgactivity2, items);
    }
    public OrgActivityAdapter2(Context context, int resource, List<OrgActivity> items){
        super(context, resource, items);
        this.resource=resource;
        init();
    }
    /**
     * Runs after super, so getContext() already returns the adapter's context.
     */
    private void init(){
        inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        imageLoader = ImageLoader.getInstance();
        orgIconOpt = ImageLoadUtils.getOrgOpt();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            // With a null parent, the row root's layout parameters are not applied.
            convertView=inflater.inflate(resource, null, false);
            holder=new ViewHolder();
            holder.iv_icon=(ImageView)convertView.findViewById(R.id.list_item_icon);
            holder.tv_title=(TextView)convertView.findViewById(R.id.list_item_title);
            holder.tv_address =(TextView)convertView.findViewById(R.id.list_item_address);
            holder.tv_date=(TextView)convertView.findViewById(R.id.list_item_date);
            holder.tv_author =(TextView)convertView.findViewById(R.id.list_item_orgname);

            convertView.setTag(holder);
        }
        else{
            // Recycled row: the cached holder is reused, and all fields below are overwritten.
            holder=(ViewHolder)convertView.getTag();
        }

        OrgActivity item=getItem(position);
        holder.tv_title.setText(item.getName());
        holder.tv_address.setText(item.getAddress());
        // The date field here holds the start–end range from buildActivityDate3, not a record
        // time.
        holder.tv_date.setText(DateUtils.getInstance(getContext()).buildActivityDate3(item.getStartDate(), item.getEndDate()));
        imageLoader.displayImage(item.getIcon(), holder.iv_icon, orgIconOpt);
        holder.tv_author.setText(item.getOrgName());
        holder.tv_author.setTag(item.getParentId());

        return convertView;
    }
    private static  class ViewHolder{
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_address;
        TextView tv_date;
        TextView tv_author;
    }

}
