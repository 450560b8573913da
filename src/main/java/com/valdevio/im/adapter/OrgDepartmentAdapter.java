/*
 * Shows departments followed by members in one flat list, using two row layouts. Positions 0 to
 * departmentList.size()-1 map to departments and the rest to members. getItemViewType, getItem and
 * getView all depend on that single split point, and getCount is the sum of both sizes. updateList
 * swaps in new lists and clear empties the held ones; each then calls notifyDataSetChanged so the
 * list re-queries. Null lists are replaced by empty ones, so both sizes can always be read.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.OrgDepartment;
import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门及成员列表适配器
 */
public class OrgDepartmentAdapter extends BaseAdapter {

    private Context context;
    private List<OrgDepartment> departmentList;
    private List<OrganizationMember> memberList;

    private LayoutInflater inflater;
    private DisplayImageOptions userIconOpt;
    private ImageLoader imageLoader;

    /**
     * The given lists are stored by reference, so later changes the caller makes to them appear
     * after the next notifyDataSetChanged.
     */
    public OrgDepartmentAdapter(Context context, List<OrgDepartment> departmentList, List<OrganizationMember> memberList) {
        this.context = context;
        this.departmentList = departmentList == null ? new ArrayList<OrgDepartment>() : departmentList;
        this.memberList = memberList == null ? new ArrayList<OrganizationMember>() : memberList;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        userIconOpt = ImageLoadUtils.getUserOpt();
    }

    /**
     * View type ids must stay in the range 0 to getViewTypeCount()-1, which here is 0 to 1.
     */
    private static final int TYPE_DEPARTMENT = 0;
    private static final int TYPE_MEMBER = 1;

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 departments and 5 members, positions 0–2 are departments and 3–7 are
        // members.
        return position < departmentList.size() ? TYPE_DEPARTMENT : TYPE_MEMBER;
    }

    /**
     * Clears the held lists in place; since these may be the lists the caller passed in, the
     * caller's data is emptied too.
     */
    public void clear(){
        this.departmentList.clear();
        this.memberList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Replaces the references rather than clearing them, so the previously held lists are left as
     * they were.
     */
    public void updateList(List<OrgDepartment> departmentList, List<OrganizationMember> memberList){
        this.departmentList = departmentList == null ? new ArrayList<OrgDepartment>() : departmentList;
        this.memberList = memberList == null ? new ArrayList<OrganizationMember>() : memberList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return departmentList.size() + memberList.size();
    }

    @Override
    public Object getItem(int position) {
        // The member index is offset by the department count; with 3 departments, position 4
        // returns memberList.get(1).
        return position < departmentList.size() ? departmentList.get(position) : memberList.get(position - departmentList.size());
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item across updateList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Dispatching by type means each helper only receives convertViews of its own layout,
        // because the list recycles views per view type.
        return type == TYPE_DEPARTMENT ? getDepartmentView(position, convertView, parent)
                : getMemberView(position, convertView, parent);
    }

    private View getDepartmentView(int position, View convertView, ViewGroup parent){
        DepartmentViewHolder holder;
        if(convertView == null){
            holder = new DepartmentViewHolder();
            // Department rows use a fixed icon, which is set again on every bind below.
            convertView = inflater.inflate(R.layout.list_item_default_go_online, null, false);
            holder.tv_title = (TextView)convertView.findViewById(R.id.list_item_title);
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.list_item_icon);
            convertView.setTag(holder);
        }else{
            holder = (DepartmentViewHolder)convertView.getTag();
        }

        OrgDepartment item = (OrgDepartment)getItem(position);
        holder.iv_icon.setImageResource(R.drawable.icon_org_member);
        // The title is the department name followed by the formatted member-count string in
        // parentheses.
        holder.tv_title.setText(item.getName() + "(" + context.getString(R.string.value_member_count, item.getMemberCount()) + ")");

        return convertView;
    }

    private View getMemberView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_default_state, null, false);
            holder.tv_title = (TextView)convertView.findViewById(R.id.list_item_title);
            holder.tv_content = (TextView)convertView.findViewById(R.id.list_item_text);
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.list_item_icon);
            holder.tv_state = (TextView)convertView.findViewById(R.id.list_item_state);
            // The label text is the same for every member, so it is set once at inflation; only
            // its visibility changes per bind.
            holder.tv_state.setText(R.string.org_member_state_unregister);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        OrganizationMember item = (OrganizationMember)getItem(position);

        imageLoader.displayImage(item.getIcon(), holder.iv_icon, userIconOpt);
        holder.tv_title.setText(item.getName());
        holder.tv_content.setText(item.getSubString(context));

        // Members with a null or empty user id show the unregistered label and others hide it.
        // Both branches set visibility because a recycled row keeps its last state.
        if(TextUtils.isEmpty(item.getUserId())){
            holder.tv_state.setVisibility(View.VISIBLE);
        }else {
            holder.tv_state.setVisibility(View.GONE);
        }

        return convertView;
    }

    static final class ViewHolder{
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_content;
        TextView tv_state;
    }

    static final class DepartmentViewHolder{
        ImageView iv_icon;
        TextView tv_title;
    }
}
