/*
 * Builds a selectable list that groups organization members under their departments. setList
 * buckets members by department id and indexes departments by key id. It then flattens them into
 * one list in which each department header is followed by its members; departments with no members
 * are left out. Members whose department id is empty go under an added header. One shared click
 * listener toggles selection, uses the two maps to keep department and member checkboxes in step,
 * then calls notifyDataSetChanged to redraw. getSelectList collects the selected members from the
 * full member list.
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
import com.valdevio.im.dataFramework.model.OrgDepartment;
import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.dataFramework.model.list.OrgDepartmentList;
import com.valdevio.im.dataFramework.model.list.OrganizationMemberList;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按部门显示部门和人员的选择列表适配器.
 */
public class OrgDepartmentAndMemberAdapter extends BaseAdapter {


    private Context context;
    private OrgDepartmentList departmentList;
    private OrganizationMemberList membersList;
    /**
     * Flattened rows in display order, mixing OrgDepartment headers and OrganizationMember
     * entries; getCount, getItem and getItemViewType all index into it.
     */
    private ArrayList<Object> list;
    /**
     * Members grouped by department id; used by setList to build the rows and by the click handler
     * to spread a selection change.
     */
    private HashMap<String, OrganizationMemberList> memberListHashMap;
    /**
     * Departments by key id, used to find a member's department when that member's selection
     * changes.
     */
    private HashMap<String, OrgDepartment> departmentHashMap;

    private LayoutInflater inflater;
    private DisplayImageOptions iconOpt;
    private ImageLoader imageLoader;

    public OrgDepartmentAndMemberAdapter(Context context, OrgDepartmentList departmentList, OrganizationMemberList membersList) {
        this.context = context;
        // setList only builds data and calls notifyDataSetChanged, so it can run before the
        // inflater and image options are set.
        setList(departmentList, membersList);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        iconOpt = ImageLoadUtils.getUserOpt();
        imageLoader = ImageLoader.getInstance();
    }

    public void setList(OrgDepartmentList departmentList, OrganizationMemberList membersList){
        this.departmentList = departmentList;

        if(departmentList == null){
            departmentList = new OrgDepartmentList();
        }

        if(membersList == null){
            membersList = new OrganizationMemberList();
        }
        this.membersList = membersList;

        list = new ArrayList<>();

        memberListHashMap = new HashMap<>();
        // Members are grouped in member-list order, so the rows within a department keep that
        // order.
        for (OrganizationMember item : membersList){
            OrganizationMemberList templist = memberListHashMap.get(item.getDepartmentId());
            if(templist == null){
                templist = new OrganizationMemberList();
                memberListHashMap.put(item.getDepartmentId(), templist);
            }

            templist.add(item);
        }

        departmentHashMap = new HashMap<>();
        for (OrgDepartment item : departmentList){
            departmentHashMap.put(item.getKeyId(), item);
        }

        departmentList.setSortLetters();

        // Only departments with at least one member produce rows; a department with 2 members adds
        // its header and then those 2 members.
        for (OrgDepartment item : departmentList){
            OrganizationMemberList templist = memberListHashMap.get(item.getKeyId());
            if(templist != null && templist.size() > 0){
                list.add(item);
                list.addAll(templist);
            }
        }

        // Members with an empty department id would otherwise get no header, so a named header is
        // created for them. If a real department already uses the empty key, the loop above has
        // already added that group and no header is created here.
        OrganizationMemberList templist = memberListHashMap.get("");
        if(templist != null && templist.size() > 0 && !departmentHashMap.containsKey("")){
            OrgDepartment emputDepartment = new OrgDepartment();
            emputDepartment.setKeyId("");
            emputDepartment.setName(context.getString(R.string.member_department_empty));
            // Adding the created header to departmentList and departmentHashMap lets selection
            // changes find it like any real department.
            departmentList.add(emputDepartment);
            list.add(emputDepartment);
            list.addAll(templist);

            departmentHashMap.put(emputDepartment.getKeyId(), emputDepartment);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Type 1 is a department header and type 0 a member; each uses its own layout and holder
        // class.
        if(getItemViewType(position) == 1){
            ViewHolder holder;
            if(view == null){
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_default_select_title, null, false);
                holder.tv_title = (TextView)view.findViewById(R.id.list_item_title);
                holder.v_select = view.findViewById(R.id.list_item_checkbox);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }

            OrgDepartment item = (OrgDepartment)getItem(position);

            holder.tv_title.setText(item.getName());
            holder.v_select.setSelected(item.isSelected());

            // The click listener reads this position, so it must be refreshed on every bind of a
            // recycled view.
            holder.position = position;
        }else{
            ItemViewHolder holder;
            if(view == null){
                holder = new ItemViewHolder();
                view = inflater.inflate(R.layout.list_item_default_select, null, false);
                holder.tv_title = (TextView)view.findViewById(R.id.list_item_title);
                holder.iv_icon = (ImageView)view.findViewById(R.id.list_item_icon);
                holder.tv_text = (TextView)view.findViewById(R.id.list_item_text);
                holder.v_select = view.findViewById(R.id.list_item_checkbox);
                view.setTag(holder);
            }else{
                holder = (ItemViewHolder)view.getTag();
            }

            OrganizationMember item = (OrganizationMember)getItem(position);

            holder.tv_title.setText(item.getName());
            holder.tv_text.setText(item.getJob());
            holder.v_select.setSelected(item.isSelected());

            imageLoader.displayImage(item.getHeadUrl(), holder.iv_icon, iconOpt);

            holder.position = position;
        }

        view.setOnClickListener(onItemClick);

        return view;
    }

    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both holder kinds extend ViewHolder, so this cast works for header rows and member
            // rows alike.
            ViewHolder holder = (ViewHolder)view.getTag();
            Object item = getItem(holder.position);
            if(item instanceof OrgDepartment){
                OrgDepartment orgDepartment = (OrgDepartment)item;
                // Toggling a department applies the same selected flag to every member in its
                // group.
                if(orgDepartment.isSelected()){
                    orgDepartment.setSelected(false);
                    OrganizationMemberList templist = memberListHashMap.get(orgDepartment.getKeyId());
                    if(templist != null) {
                        for (OrganizationMember temp : templist) {
                            temp.setSelected(false);
                        }
                    }
                }else{
                    orgDepartment.setSelected(true);
                    OrganizationMemberList templist = memberListHashMap.get(orgDepartment.getKeyId());
                    if(templist != null) {
                        for (OrganizationMember temp : templist) {
                            temp.setSelected(true);
                        }
                    }
                }
            }else{
                OrganizationMember member = (OrganizationMember)item;
                // Deselecting a member also clears its department's flag, since the group is no
                // longer fully selected.
                if(member.isSelected()){
                    member.setSelected(false);
                    OrgDepartment orgDepartment = departmentHashMap.get(member.getDepartmentId());
                    if(orgDepartment != null){
                        if(orgDepartment.isSelected()){
                            orgDepartment.setSelected(false);
                        }
                    }
                }else{
                    // Selecting a member selects its department only when every member in the
                    // group is now selected; for example, in a group of 3 with 2 already selected,
                    // tapping the third also selects the department.
                    member.setSelected(true);
                    OrganizationMemberList templist = memberListHashMap.get(member.getDepartmentId());
                    if(templist != null) {
                        boolean allSelect = true;
                        for (OrganizationMember temp : templist) {
                            if(!temp.isSelected()) {
                                allSelect = false;
                                break;
                            }
                        }

                        // 部门下成员已全部选中时同时选中部门
                        if(allSelect){
                            OrgDepartment orgDepartment = departmentHashMap.get(member.getDepartmentId());
                            if(orgDepartment != null){
                                orgDepartment.setSelected(true);
                            }
                        }
                    }
                }

            }

            // Redraws all rows so that changes made to other rows, such as the department header,
            // become visible.
            notifyDataSetChanged();
        }
    };

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a member is treated as a department header.
        return list.get(position) instanceof OrganizationMember ? 0 : 1;
    }

    /**
     * 获取选取的联系人列表
     * @return 联系人列表
     */
    public OrganizationMemberList getSelectList(){
        // Scans membersList in its original order, so the selected members come back in that order
        // rather than grouped by department.
        OrganizationMemberList selectList = new OrganizationMemberList();
        for(OrganizationMember item : membersList){
            if(item.isSelected()){
                selectList.add(item);
            }
        }
        return selectList;
    }

    private class ViewHolder{
        TextView tv_title;
        View v_select;
        /**
         * Row position written in getView and read by the click listener to look up the tapped
         * item.
         */
        int position;
    }

    private final class ItemViewHolder extends ViewHolder{
        ImageView iv_icon;
        TextView tv_text;
    }
}
