/*
 * Backs a service product list grouped under sub-type headers, with an optional advertisement
 * banner as row 0. The showAD flag drives getCount, getItemViewType and getItem together. It
 * shifts products down by one position and returns null for the banner. getItemView binds the
 * product fields, then asks checkSaveType whether the previous row has the same sub type. If it
 * does, the header is hidden; otherwise the header shows this product's sub type name. Because
 * each row is compared only with the row above, headers group correctly only when products of one
 * sub type are adjacent in the list.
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
public class ServiceProductAdapter2 extends BaseAdapter {
    /**
     * View type ids must stay within 0 to getViewTypeCount() - 1; these two values do.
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

    public ServiceProductAdapter2(Context context, List<ServiceProduct> list, List<AD> adList) {
        this.context = context ;
        this.list = list ;
        // Null lists become empty ones, so counting, adding and clearing never meet null.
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

    public ServiceProductAdapter2(Context context, List<ServiceProduct> list) {
        this(context, list, null);
    }

    /**
     * Does not notify; the new ads are applied when getTopView next binds the banner.
     */
    public void setAdList(List<AD> adList) {
        this.adList = adList ;
        if (this.adList == null) {
            this.adList = new ArrayList<AD>();
        }
    }

    /**
     * A null argument adds nothing, but the list is still told to refresh.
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
     * e.g. 4 products with the banner shown report 5 rows.
     */
    public int getCount() {
        if (showAD) {
            return this.list.size() + 1 ;
        } else {
            return this.list.size();
        }
    }

    /**
     * Counts products only, never the banner row.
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
            // Position 0 is the banner's null; position 2 maps to list index 1.
            return (position == 0) ? null : this.list.get(position - 1) ;
        }
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Recycled views arrive only for the same view type, so product rows always receive a view
        // carrying this class's ViewHolder.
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

        // Looked up on each bind because the banner row has no holder.
        AdvertisementView adView = (AdvertisementView) convertView.findViewById(R.id.advertisement);


        adView.setList(adList);
        return convertView;
    }

    /**
     * True when this product has the same sub type as the row above, which hides its section
     * header. For the first product row it is always false, so that row always shows a header and
     * the null ad row is never compared.
     */
    private boolean checkSaveType(int position, ServiceProduct thisItem) {
        boolean ret = false ;
        // The first product is at position 1 with the banner and at 0 without it, so the
        // comparison starts one row later; e.g. with showAD true, position 2 is compared with
        // position 1.
        if (position >= (showAD ? 2 : 1)) {
            // Given the bound above, position - 1 is always a product, never the banner.
            ServiceProduct lastItem = (ServiceProduct)getItem(position - 1);
            if (thisItem.getSubType() == lastItem.getSubType()) {
                ret = true ;
            }
        }

        return ret;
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
            convertView = this.inflater.inflate(R.layout.list_item_service_product2, null, false);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.tv_serverAccount = (TextView)convertView.findViewById(R.id.list_item_serveraccount);
            holder.tv_area = (TextView)convertView.findViewById(R.id.list_item_area);
            holder.v_top = convertView.findViewById(R.id.list_item_top);
            holder.tv_type = (TextView)convertView.findViewById(R.id.list_item_type);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only product rows reach this point, so the cast sees a ServiceProduct.
        ServiceProduct item = (ServiceProduct)getItem(position);
        holder.tv_title.setText(item.getTitle());
        holder.tv_text.setText(item.getSynopsis());
        holder.tv_serverAccount.setText(item.getServiceAccount());
        holder.tv_area.setText(item.getArea());

        // Both branches set visibility, because a recycled row may still carry the header state of
        // the product it showed before.
        if (checkSaveType(position, item)) {
            holder.v_top.setVisibility(View.GONE);
        } else {
            holder.v_top.setVisibility(View.VISIBLE);
            // The header text is set only when the header is visible.
            holder.tv_type.setText(item.getSubTypeName());
        }



        this.imageLoader.displayImage(item.getIcon(), holder.iv_icon, this.picOpt);

        return convertView;
    }

    public boolean isShowAD() {
        return showAD;
    }

    /**
     * Shifts positions and view types without notifying; follow it with notifyDataSetChanged,
     * which also recomputes every header decision.
     */
    public void setShowAD(boolean showAD) {
        this.showAD = showAD;
    }

    /**
     * Adds the header container v_top and its sub type label tv_type to the fields from
     * DefaultViewHolder.
     */
    private static class ViewHolder extends DefaultViewHolder {
        TextView tv_serverAccount ; // 服务商
        TextView tv_area ; // 所在地区
        View v_top ; // 标题
        TextView tv_type ; // 标题
    }
}
