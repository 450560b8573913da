/*
 * Binds organization sub-services to cells that show a name and a small icon, and reuses cells
 * through a holder kept in the view's tag. The default cell is grid_item_orgservice. The second
 * constructor takes any layout that has list_item_title and list_item_icon views. Icons use the
 * user image options from ImageLoadUtils. The oneLine flag is only stored and returned here.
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
import com.valdevio.im.dataFramework.model.OrgSubService;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 组织服务列表适配器
 *
 */
public class OrgServiceAdapter extends ArrayAdapter<OrgSubService> {

    private LayoutInflater inflater;
    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions iconOpt;
    private boolean oneLine;

    public OrgServiceAdapter(Context context, List<OrgSubService> objects) {
        this(context, R.layout.grid_item_orgservice, objects);
    }

    public OrgServiceAdapter(Context context, int resource, List<OrgSubService> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance();
        this.iconOpt = ImageLoadUtils.getUserOpt();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell is inflated and its two views are looked up once. Reused cells get the holder
        // back from the tag.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(this.resource,null,false);
            holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.list_item_icon);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        OrgSubService entity = this.getItem(position);
        holder.tv_title.setText(entity.getName());
        // The icon loads asynchronously into the cell's image view using the user icon options
        // chosen in the constructor.
        this.imageLoader.displayImage(entity.getSmallIcon(),holder.iv_icon,this.iconOpt);
        return convertView;
    }

    public boolean isOneLine() {
        return oneLine;
    }

    public void setOneLine(boolean oneLine) {
        this.oneLine = oneLine;
    }

    /**
     * Holds the two views found when a cell was inflated.
     */
    static final class ViewHolder {
        ImageView iv_icon;
        TextView tv_title;
    }
}
