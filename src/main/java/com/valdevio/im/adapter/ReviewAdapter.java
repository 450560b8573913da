/*
 * Renders each comment as one styled line: the commenter's name, an optional reply marker and
 * target name, a colon, then the comment body with emoticons converted. The constructor caches the
 * inflater and the shared EmoticonUtil. getView reuses rows through a ViewHolder tag, and
 * buildContent assembles the colored spans for each bound item.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.IComment;
import com.valdevio.im.util.EmoticonUtil;
import com.valdevio.im.util.LinkUtils;
import com.lantavel.view.EmojiconTextView;

import java.util.List;

/**
 * 评论列表适配器
 */
public class ReviewAdapter<T extends IComment> extends ArrayAdapter<T> {
    protected LayoutInflater inflater;
    /**
     * Layout id inflated for every new row; the two-argument constructor picks list_item_comment2.
     */
    private int resource;
    private EmoticonUtil emoticonUtil;

    public ReviewAdapter(Context context, List<T> objects) {
        this(context, R.layout.list_item_comment2, objects);
    }

    public ReviewAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.resource = resource ;

        // Runs after super so that getContext already returns the adapter's context.
        init();
    }

    private void init() {
        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        emoticonUtil = EmoticonUtil.getInstace(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, null, false);
            holder = new ViewHolder();
            holder.tv_text = (EmojiconTextView) convertView.findViewById(R.id.list_item_text);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookup on
            // later binds.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        T item = getItem(position);
        buildContent(holder.tv_text, item);

        return convertView;
    }

    private void buildContent(TextView view, T item) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(item.getUserName());

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading onto text appended at the span's
        // end, so the reply marker and colon stay in the default color.
        spannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_link)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 如果ToUserId不为空，表示是回复的评论
        if (!TextUtils.isEmpty(item.getToUserId()) && !TextUtils.isEmpty(item.getToUserName())) {
            // Reached only when both the target id and name are non-empty; with either one empty
            // the line reads name:content.
            spannable.append(getContext().getString(R.string.review));

            // start is taken after the marker is appended, so only the target name is colored;
            // e.g. a 3-character name plus a 2-character marker gives start 5.
            int start = spannable.length();
            spannable.append(item.getToUserName());
            spannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_link)), start, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        spannable.append(":");
        // The view's text size, truncated to whole pixels, is handed to the converter along with
        // the raw body.
        SpannableString content = emoticonUtil.emoji2CharSequence(getContext(), item.getContent(), (int) view.getTextSize(), false);
        spannable.append(content);
        view.setText(spannable);
    }

    private static class ViewHolder {
        EmojiconTextView tv_text;
    }

    /**
     * Span that opens the account card for accountId when tapped and draws its text in the link
     * color without an underline.
     */
    class Clickable extends ClickableSpan {
        private String accountId;

        public Clickable(String accountId) {
            this.accountId = accountId;
        }

        public void onClick(View v) {
            LinkUtils.openAccountCard(getContext(), this.accountId);
        }

        public void updateDrawState(TextPaint ds) {
            ds.setColor(getContext().getResources().getColor(R.color.text_link));//设置文字颜色
            ds.setUnderlineText(false);//设置下划线
        }
    }


}
