/*
 * Shows organizations in a contact-style list with a letter header, title, subtitle and icon for
 * each row. The constructor and updateList both replace a null list with an empty one and run
 * sortByName before the list is shown. getView shows a row's letter header when its sort head
 * differs from the previous row's. It overrides getLetterItem and getOffsetIndex from
 * LetterSortAdapter so that positions map one to one onto organizations.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrganizationListAdapter extends LetterSortAdapter {

    private Context context;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private ImOrganizationList list;
    private DisplayImageOptions iconOpt;

    public OrganizationListAdapter(Context context, ImOrganizationList list) {
        this.context = context;
        this.list = list;
        if (this.list == null) {
            this.list = new ImOrganizationList();
        }
        // Sorting happens here and again in updateList, so every list the adapter shows has gone
        // through sortByName before its rows are compared for headers.
        this.list.sortByName();
        this.imageLoader = ImageLoader.getInstance();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconOpt = ImageLoadUtils.getOrgOpt();
    }

    public void updateList(ImOrganizationList list) {
        this.list = list;
        if (this.list == null) {
            this.list = new ImOrganizationList();
        }
        this.list.sortByName();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ImOrganization getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when updateList re-sorts or replaces the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            // The list_item_contact layout must contain the title, text, icon and letter views
            // used below. The letter view is used without a null check.
            view = LayoutInflater.from(context).inflate(R.layout.list_item_contact, null);
            viewHolder.text_title = (TextView) view.findViewById(R.id.list_item_title);
            viewHolder.text_subTitle = (TextView) view.findViewById(R.id.list_item_text);
            viewHolder.img_icon = (ImageView) view.findViewById(R.id.list_item_icon);
            viewHolder.text_letter = (TextView) view.findViewById(R.id.list_item_letter);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ImOrganization item = getItem(position);
        String head = item.getSortHead();

        viewHolder.text_title.setText(item.getShowName());
        viewHolder.text_subTitle.setText(item.getSubShowText(context));

        // The first row shows its head unless that head is null.
        if (position == 0) {
            if (head == null) {
                viewHolder.text_letter.setVisibility(View.GONE);
            } else {
                viewHolder.text_letter.setVisibility(View.VISIBLE);
                viewHolder.text_letter.setText(head);
            }
        } else {
            // A header appears where the head changes, e.g. heads A, A, B show headers on rows 0
            // and 2. The previous row's head may be null, so equals is called on this row's head.
            if (head != null && !head.equals(list.get(position - 1).getSortHead())) {
                viewHolder.text_letter.setVisibility(View.VISIBLE);
                viewHolder.text_letter.setText(head);
            } else {
                viewHolder.text_letter.setVisibility(View.GONE);
            }
        }

        // The icon loads asynchronously with the organization icon options chosen in the
        // constructor.
        imageLoader.displayImage(item.getHead150(), viewHolder.img_icon, this.iconOpt);
        return view;
    }

    @Override
    protected IPinyinSort getLetterItem(int position) {
        // Each position is itself an organization, so the sort key is the item at that position.
        return this.getItem(position);
    }

    @Override
    protected int getOffsetIndex() {
        // No extra rows come before the organizations, so a found index is used as the position
        // unchanged.
        return 0;
    }

    static final class ViewHolder {
        TextView text_title;
        TextView text_subTitle;
        TextView text_letter;
        ImageView img_icon;
    }
}
