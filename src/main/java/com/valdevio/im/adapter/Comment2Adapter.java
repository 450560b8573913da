/*
 * Displays comments as one text line each, in the form "user reply toUser: content", where each
 * name is a clickable span opening that account's card and the content has emoticons rendered as
 * images. Items live in the adapter's own list; add, addAll, clear and setItems change it and each
 * calls notifyDataSetChanged. showMaxCount caps how many rows the list reports, so a caller can
 * show only the first few comments.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.IComment;
import com.valdevio.im.util.LinkUtils;
import com.lantavel.utils.EmoticonUtil2;
import com.lantavel.view.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class Comment2Adapter<T extends IComment> extends BaseAdapter {

    private int resource;
    protected LayoutInflater inflater;
    private List<T> items;
    private Context context;
    /**
     * Zero or a negative value means no cap; a positive value limits what getCount reports.
     */
    private int showMaxCount = 0;

    public Comment2Adapter(Context context, int resource, List<T> objects) {
        this.items = objects;
        this.resource = resource;
        this.context = context;
        this.init();
    }

    public Comment2Adapter(Context context, List<T> objects) {
        this(context, R.layout.list_item_comment2, objects);
    }

    public Context getContext() {
        return context;
    }


    /**
     * A null list becomes an empty ArrayList so getCount, add and clear never work on null.
     */
    private void init() {
        if (items == null) {
            items = new ArrayList<T>();
        }
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // Example: a cap of 3 with 5 items reports 3 rows; with 2 items it reports 2.
        if (showMaxCount > 0) {
            int count = items.size();
            if (showMaxCount <= count)
                return showMaxCount;
            else
                return count;
        }
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return i;
    }

    /**
     * A null or empty list is ignored without triggering a refresh.
     */
    public void addAll(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        this.items.addAll(list);
        notifyDataSetChanged();
    }

    public void add(T item) {
        if (item == null) {
            return;
        }
        this.items.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();

    }

    /**
     * The given list is kept by reference, so later add and clear calls change the caller's list
     * too; null is replaced by an empty list.
     */
    public void setItems(List<T> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, null, false);
            holder = new ViewHolder();
            holder.tv_text = (EmojiconTextView) convertView.findViewById(R.id.list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        T item = getItem(position);
        buildContent(holder.tv_text, item);
        return convertView;
    }

    /**
     * Builds the text in one SpannableStringBuilder, recording character offsets so each name gets
     * its own click span. Example: userName "Ann" gives nameLenght 3, so the first span covers 0
     * to 3; if the reply string has k characters and toUserName is "Bob", the second span covers
     * 3+k to 6+k.
     */
    private void buildContent(final EmojiconTextView tv_text, T item) {
        String name = "";
        // Concatenating onto "" means a null user name appears as the text "null".
        name = name + item.getUserName();
        int nameLenght = name.length();
        int replyStart = -1;
        int replyEnt = -1;
        // The reply part is added only when toUserId is non-empty; otherwise replyStart stays -1
        // and no second span is set.
        if (!TextUtils.isEmpty(item.getToUserId())) {
            name += getContext().getString(R.string.comment_reply);
            replyStart = name.length();
            name += item.getToUserName();
            replyEnt = name.length();
        }

        // The colon is appended after the offsets are recorded, so it lies outside both clickable
        // spans.
        name += ":";

        final SpannableStringBuilder spannable = new SpannableStringBuilder(name);
        spannable.setSpan(new Clickable(item.getUserId()), 0, nameLenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (replyStart > -1)
            spannable.setSpan(new Clickable(item.getToUserId()), replyStart, replyEnt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The emoji size and text size are read from the target view so the emoticon images match
        // the surrounding text.
        SpannableString content = EmoticonUtil2.getEmojis(getContext(),item.getContent(), tv_text.getmEmojiconSize(), (int)tv_text.getTextSize());
        spannable.append(content);
        tv_text.setText(spannable);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        tv_text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static class ViewHolder {
        EmojiconTextView tv_text;
    }

    /**
     * Inner (non-static) class so onClick and updateDrawState can reach the adapter's getContext.
     */
    class Clickable extends ClickableSpan {
        private String accountId;

        public Clickable(String accountId) {
            this.accountId = accountId;
        }

        @Override
        public void onClick(View v) {
            LinkUtils.openAccountCard(getContext(), this.accountId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the name in the link colour with no underline, overriding the default link
            // style.
            ds.setColor(getContext().getResources().getColor(R.color.text_link));
            ds.setUnderlineText(false);
        }
    }

    public int getShowMaxCount() {
        return showMaxCount;
    }

    /**
     * The refresh makes the list re-read getCount under the new cap.
     */
    public void setShowMaxCount(int showMaxCount) {
        this.showMaxCount = showMaxCount;
        notifyDataSetChanged();
    }
}
