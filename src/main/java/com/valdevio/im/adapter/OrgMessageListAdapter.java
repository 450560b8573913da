/*
 * Backs a list of organizations, each with an unread message count, and binds each one to a reused
 * row that shows its name, subtitle, icon, a count badge and a verification mark. updateList swaps
 * the list, updateCount changes one organization's count, and clear empties the list; each then
 * calls notifyDataSetChanged, though updateCount does so only when it finds a match.
 * getMessageCount adds up the counts of the current list, so counts of 2, 0 and 5 give 7. A null
 * list from the constructor or from updateList is replaced by an empty one, so the loops never
 * need a null check.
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
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrgMessageListAdapter extends BaseAdapter {
    private ImOrganizationList items;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions orgIconOpt;
    private ImOrganizationManager orgManager = ImOrganizationManager.getInstance();

    public OrgMessageListAdapter(Context ctx, ImOrganizationList items) {
        // Replacing null with an empty list lets getCount, getMessageCount and the loops run on no
        // data without failing.
        if (items == null) {
            items = new ImOrganizationList();
        }
        this.imageLoader = ImageLoader.getInstance();
        this.orgIconOpt = ImageLoadUtils.getOrgOpt();
        this.items = items;
        this.context = ctx;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateList(ImOrganizationList list) {
        this.items = list;
        if (this.items == null) {
            this.items = new ImOrganizationList();
        }
        this.notifyDataSetChanged();
    }

    public ImOrganizationList getList() {
        return this.items;
    }

    /**
     * Matches on key id and stops at the first hit, so only the first entry with a duplicate id is
     * updated. A null or empty id returns at once, and when nothing matches the list is not
     * refreshed.
     */
    public void updateCount(String orgId, int count) {
        if (orgId == null || orgId.isEmpty()) {
            return;
        }

        for (ImOrganization item : this.items) {
            if (orgId.equals(item.getKeyId())) {
                item.setMessageCount(count);
                this.notifyDataSetChanged();
                break;
            }
        }
    }

    public int getMessageCount() {
        int count = 0;
        for (ImOrganization item : this.items) {
            count += item.getMessageCount();
        }
        return count;
    }


    /**
     * Empties the list object that was passed in, not a copy, so a caller still holding it through
     * getList also sees it empty.
     */
    public void clear(){
        this.items.clear();
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public ImOrganization getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not stay the same after updateList or clear.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Child views are looked up only when a row is first inflated and are cached in the holder
        // kept as the view's tag; reused rows read them back from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_org_message, null, false);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.list_item_title);
            viewHolder.tv_text = (TextView) view.findViewById(R.id.list_item_text);
            viewHolder.iv_icon = (ImageView) view.findViewById(R.id.list_item_icon);
            viewHolder.tv_count = (TextView) view.findViewById(R.id.list_item_count);
            viewHolder.iv_auther = (ImageView) view.findViewById(R.id.list_item_authen);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ImOrganization item = this.getItem(i);
        viewHolder.tv_title.setText(item.getName());
        viewHolder.tv_text.setText(item.getSubShowText(context));
        imageLoader.displayImage(item.getHead150(), viewHolder.iv_icon, this.orgIconOpt);
        // The badge shows only for a count above zero. Both branches set visibility, because a
        // reused row would otherwise keep the badge from the organization it showed before.
        if (item.getMessageCount() > 0) {
            viewHolder.tv_count.setVisibility(View.VISIBLE);
            viewHolder.tv_count.setText(String.valueOf(item.getMessageCount()));
        } else {
            viewHolder.tv_count.setVisibility(View.GONE);
        }

        // The verification mark follows checkIsTrue, and it is set both ways for the same reason
        // as the badge.
        if (item.checkIsTrue()) {
            viewHolder.iv_auther.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_auther.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * tv_title, tv_text and iv_icon, which getView assigns, come from DefaultViewHolder; this
     * holder adds only the badge and the verification mark.
     */
    private static class ViewHolder extends DefaultViewHolder {
        TextView tv_count;
        ImageView iv_auther;
    }
}
