/*
 * Lists organizations with a name, subtitle, icon and verification mark, and can add letter
 * headers. It implements SectionIndexer so an index bar can jump to the first row with a given
 * letter. Row binding and section lookup both read items by position; getLetterItem and
 * getOffsetIndex let a subclass map positions to items another way. Whether a header shows depends
 * on comparing each row's sort head with the previous row's.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrganizationAdapter extends ArrayAdapter<ImOrganization> implements SectionIndexer {
    protected int resource;
    private boolean showLetter = false;
    protected Context mContext;
    protected ImageLoader imageLoader;
    private DisplayImageOptions iconOpt;

    /**
     * Uses the list_item_user layout with letter headers turned off.
     */
    public OrganizationAdapter(Context mContext, List<ImOrganization> list) {
        this(mContext, R.layout.list_item_user, false, list);
    }

    /**
     * isLetter decides whether the letter view is looked up at all. With it on, a layout that has
     * no list_item_letter view leaves tv_letter null, and the header code below skips it.
     */
    public OrganizationAdapter(Context context, int resource, boolean isLetter, List<ImOrganization> list) {
        super(context, resource, list);
        this.resource = resource;
        this.mContext = context;
        this.showLetter = isLetter;
        this.imageLoader = ImageLoader.getInstance();
        this.iconOpt = ImageLoadUtils.getOrgOpt();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(this.mContext, this.resource, null);
            holder.iv_icon = (ImageView) view.findViewById(R.id.list_item_icon);
            holder.tv_title = (TextView) view.findViewById(R.id.list_item_title);
            holder.tv_detail = (TextView) view.findViewById(R.id.list_item_text);
            holder.iv_authen = (ImageView) view.findViewById(R.id.list_item_authen);

            // The letter view is fetched only when headers are on, so tv_letter stays null
            // otherwise.
            if (this.showLetter) {
                holder.tv_letter = (TextView) view.findViewById(R.id.list_item_letter);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ImOrganization item = this.getItem(position);
        holder.tv_title.setText(item.getShowName());
        holder.tv_detail.setText(item.getSubShowText(getContext()));
        this.imageLoader.displayImage(item.getHead150(), holder.iv_icon, this.iconOpt);

        // Visibility is set both ways so that a reused row does not keep the mark from an earlier
        // organization.
        if (item.checkIsTrue()) {
            holder.iv_authen.setVisibility(View.VISIBLE);
        } else {
            holder.iv_authen.setVisibility(View.GONE);
        }

        if (this.showLetter) {
            if (holder.tv_letter != null) {
                String head = item.getSortHead();
                // The first row always shows its head when it has one, since there is no earlier
                // row to compare with.
                if (position == 0) {
                    if (head == null) {
                        holder.tv_letter.setVisibility(View.GONE);
                    } else {
                        holder.tv_letter.setVisibility(View.VISIBLE);
                        holder.tv_letter.setText(head);
                    }
                } else {
                    // Later rows show a header only when their head differs from the previous
                    // row's. With heads A, A, B, rows 0 and 2 get headers. Rows sharing a head
                    // must be adjacent.
                    if (head != null && !head.equals(getItem(position - 1).getSortHead())) {
                        holder.tv_letter.setVisibility(View.VISIBLE);
                        holder.tv_letter.setText(head);
                    } else {
                        holder.tv_letter.setVisibility(View.GONE);
                    }
                }
            }
        }

        return view;
    }

    /**
     * Returns the organization at the position as its sort key. A subclass can override this to
     * read from a different source.
     */
    protected IPinyinSort getLetterItem(int position) {
        return this.getItem(position);
    }

    /**
     * Added to every position found by getPositionForSection. A subclass with one extra row above
     * the organizations would return 1, so a match at index 3 becomes position 4.
     */
    protected int getOffsetIndex() {
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        // The section number is the item's sort char as an int, so sections are character codes;
        // for example, 'B' is section 66.
        return this.getLetterItem(i).getSortChar();
    }

    @Override
    public int getPositionForSection(int i) {
        // A linear scan returns the first index whose sort char equals the section, plus the
        // offset, or -1 if none match. With sort chars A, A, B, section 'B' gives 2.
        int pos = -1;
        for (int index = 0; index < this.getCount(); index++) {
            IPinyinSort subItem = this.getLetterItem(index);
            if (subItem != null && subItem.getSortChar() == i) {
                pos = index + this.getOffsetIndex();
                break;
            }
        }

        return pos;
    }

    @Override
    public Object[] getSections() {
        return null;
    }


    public static class ViewHolder {
        ImageView iv_icon;
        ImageView iv_authen;
        TextView tv_title;
        TextView tv_detail;
        TextView tv_letter;
    }
}
