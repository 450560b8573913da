/*
 * Backs a service product list that can show an advertisement banner as row 0. The showAD flag
 * drives getCount, getItemViewType and getItem together. When it is true, every product moves down
 * one position and position 0 returns a null item that getTopView renders. Otherwise positions map
 * straight onto the product list. getView dispatches by view type, so the banner layout and the
 * product layout are recycled separately. Data changes go through addAll and clear, which notify
 * the list.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.adapter.viewHolders.DefaultViewHolder;
import com.valdevio.im.dataFramework.model.AD;
import com.valdevio.im.dataFramework.model.ServiceProduct;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.widget.advertisement.AdvertisementView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务产品信息列表
 */
public class ServiceProductAdapter extends BaseAdapter {
    /**
     * View type ids must lie between 0 and getViewTypeCount() - 1, which these two values satisfy.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_TOP = 1;
    private Context context ;
    private LayoutInflater inflater ;
    private List<ServiceProduct> list ;
    private List<AD> adList ;
    private DisplayImageOptions picOpt ;
    private ImageLoader imageLoader ;
    /**
     * When true, position 0 is the banner and product i sits at position i + 1; starts false.
     */
    private boolean showAD = false ;

    public ServiceProductAdapter(Context context, List<ServiceProduct> list, List<AD> adList) {
        this.context = context ;
        this.list = list ;
        // A null list is replaced by an empty one, so getCount, addAll and clear never see null.
        if (this.list == null) {
            this.list = new ArrayList<ServiceProduct>();
        }

        this.adList = adList ;
        if (this.adList == null) {
            this.adList = new ArrayList<AD>();
        }
        this.imageLoader = ImageLoader.getInstance();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.picOpt = ImageLoadUtils.getServiceProductOpt();
    }

    public ServiceProductAdapter(Context context, List<ServiceProduct> list) {
        this(context, list, null);
    }

    /**
     * Does not notify; the banner picks up the new list the next time getTopView binds a row.
     */
    public void setAdList(List<AD> adList) {
        this.adList = adList ;
        if (this.adList == null) {
            this.adList = new ArrayList<AD>();
        }
    }

    /**
     * Null input adds nothing but still triggers notifyDataSetChanged.
     */
    public void addAll(List<ServiceProduct> items) {
        if (items != null) {
            this.list.addAll(items);
        }

        this.notifyDataSetChanged();
    }

    public void clear() {
        this.list.clear();
        this.notifyDataSetChanged();
    }

    /**
     * e.g. 5 products with the banner shown report 6 rows.
     */
    public int getCount() {
        if (showAD) {
            return this.list.size() + 1 ;
        } else {
            return this.list.size();
        }
    }

    /**
     * Product count alone, excluding the banner row.
     */
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * 视图种类为2
     *
     * @return
     */
    @Override
    public int getViewTypeCount() {
        return 2 ;
    }

    /**
     * 设定视图种类
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        if (showAD) {
            return (position == 0) ? TYPE_TOP : TYPE_ITEM ;
        }

        return TYPE_ITEM ;
    }

    public Object getItem(int position) {
        if (showAD) {
            // Position 0 yields null for the banner; position 3 maps to list index 2.
            return (position == 0) ? null : this.list.get(position - 1) ;
        }
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView only hands back a convertView built for the same view type, so a banner view never
     * reaches getItemView and its holder cast.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        return (type == TYPE_TOP) ? getTopView(position, convertView, parent) : getItemView(position, convertView, parent);
    }

    /**
     * 获取广告视图
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getTopView(int position, View convertView, ViewGroup parent) {
        if ((convertView == null)) {
            convertView = this.inflater.inflate(R.layout.list_item_top_ad, null, false);
        }

        // The banner row keeps no holder, so the view is looked up on every bind.
        AdvertisementView adView = (AdvertisementView) convertView.findViewById(R.id.advertisement);


        // Reapplied on every bind, so a list set through setAdList shows up once the row is
        // redrawn.
        adView.setList(adList);
        return convertView;
    }
    /**
     * 获取信息视图
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getItemView(int position, View convertView, ViewGroup parent) {
        //convertView为null的时候初始化convertView。
        ViewHolder holder ;
        if ((convertView == null)) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.list_item_service_product, null, false);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.tv_serverAccount = (TextView)convertView.findViewById(R.id.list_item_serveraccount);
            holder.tv_area = (TextView)convertView.findViewById(R.id.list_item_area);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reached only for product rows, so getItem does not return the banner's null here.
        ServiceProduct item = (ServiceProduct)getItem(position);
        holder.tv_title.setText(item.getTitle());
        holder.tv_text.setText(item.getSynopsis());
        holder.tv_serverAccount.setText(item.getServiceAccount());
        holder.tv_area.setText(item.getArea());

        // The image loader loads the icon into the recycled ImageView using the picOpt display
        // options.
        this.imageLoader.displayImage(item.getIcon(), holder.iv_icon, this.picOpt);

        return convertView;
    }

    public boolean isShowAD() {
        return showAD;
    }

    /**
     * Changes getCount, getItem and the view types without notifying; call notifyDataSetChanged
     * afterwards so the list does not keep stale positions.
     */
    public void setShowAD(boolean showAD) {
        this.showAD = showAD;
    }

    /**
     * Extends DefaultViewHolder, which supplies iv_icon, tv_title and tv_text.
     */
    private static class ViewHolder extends DefaultViewHolder {
        TextView tv_serverAccount ; // 服务商
        TextView tv_area ; // 所在地区
    }
}
