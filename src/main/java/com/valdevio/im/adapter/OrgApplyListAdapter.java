/*
 * Renders organization join applications as list rows, each showing the applicant's avatar, name
 * and company, with an accept button and a tappable avatar. getView inflates a row only when no
 * recycled view is given and caches its child views in a ViewHolder kept as the view's tag. The
 * two click listeners are shared by all rows and find their row's data from tags written during
 * binding. The accept button carries the row position, so the handler can fetch the member and
 * pass it to the registered OnActionListener; the avatar carries the user id used to open that
 * user's account card.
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
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 组织申请列表适配器
 */
public class OrgApplyListAdapter extends ArrayAdapter<OrganizationMember> {

    /**
     * Callback the hosting screen registers to act on an application; the adapter passes it the
     * OrganizationMember bound to the tapped row.
     */
    public interface OnActionListener {
        /**
         * 同意申请
         * @param member 人员信息
         */
        void onApply(OrganizationMember member);

        /**
         * 拒绝申请
         * @param member 人员信息
         */
        void onReject(OrganizationMember member);
    }

    /**
     * Layout inflated for each new row; the two-argument constructor supplies the default
     * application-row layout.
     */
    private int resource;

    private OnActionListener onActionListener;
    private DateUtils dateUtils;
    private DisplayImageOptions iconOpt;
    private ImageLoader imageLoader;
    private ImAccountManager manager;

    /**
     * 布局渲染
     */
    protected LayoutInflater inflater;

    public OrgApplyListAdapter(Context context, List<OrganizationMember> objects) {
        this(context, R.layout.list_item_org_apply, objects);
    }

    public OrgApplyListAdapter(Context context, int resource, List<OrganizationMember> objects) {
        super(context, resource, objects);
        this.resource = resource;
        // init calls getContext(), so it must run after super has stored the context.
        init();
    }

    /**
     * 初始化
     */
    private void init(){
        // Singletons and image options are fetched once here and reused for every row instead of
        // on each getView call.
        manager = ImAccountManager.getInstance();
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        dateUtils = DateUtils.getInstance(getContext());
        iconOpt = ImageLoadUtils.getUserOpt();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            // Inflating with a null parent means the row root's layout params are not resolved
            // against the list.
            convertView = inflater.inflate(resource, null, false);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.list_item_icon);
            holder.tv_text = (TextView)convertView.findViewById(R.id.list_item_text);
            holder.tv_title = (TextView)convertView.findViewById(R.id.list_item_title);
            holder.v_btnApply = convertView.findViewById(R.id.list_item_btn_apply);
            // Listeners are attached only when the row is created; because they read their data
            // from tags, a recycled row keeps working after it is rebound.
            holder.v_btnApply.setOnClickListener(onApplyClick);
            holder.iv_icon.setOnClickListener(onHeadClick);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        OrganizationMember item = getItem(position);

        holder.tv_text.setText(item.getCompany());

        imageLoader.displayImage(item.getIcon(), holder.iv_icon, iconOpt);
        holder.tv_title.setText(item.getName());

        // Both tags are rewritten on every bind, because a recycled row would otherwise hand the
        // click handlers the previous item's user id or position.
        holder.iv_icon.setTag(item.getUserId());
        holder.v_btnApply.setTag(position);

        return convertView;
    }

    private View.OnClickListener onApplyClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the position written at bind time; for example the button of row 3 carries 3,
            // and getItem(3) returns that row's member. With no listener set the tap does nothing.
            int postion = (int)view.getTag();
            OrganizationMember item = getItem(postion);
            if(onActionListener != null){
                onActionListener.onApply(item);
            }
        }
    };

    private View.OnClickListener onHeadClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the user id set in getView, hence the String cast.
            LinkUtils.openAccountCard(getContext(), (String)view.getTag());
        }
    };

    private static class ViewHolder{
        ImageView iv_icon;
        TextView tv_text;
        TextView tv_title;
        View v_btnApply;
    }

    public OnActionListener getOnActionListener() {
        return onActionListener;
    }

    /**
     * Can be replaced at any time, because the click handler reads the current value on each tap;
     * null turns the accept callback off.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
}
