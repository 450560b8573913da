/*
 * Edit panel for a capped list of voice attachments: a large add button while the list is empty,
 * otherwise a horizontally scrolling row of attachment cells fed by TiebaAudioEditAdapter, plus a
 * count text. The view and the adapter share one SocialAttachmentList, so each mutator changes the
 * list, tells the adapter, refreshes the count and visibility, then reports the whole list through
 * onDataChange. Taps on add or delete are only forwarded to the outer listener; the owner decides
 * and calls addItem or deleteItem itself.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.dataFramework.model.list.SocialAttachmentList;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.widget.adapterView.InScrollListView;

import java.util.List;

public class TiebaAudioEditView extends FrameLayout implements View.OnClickListener, TiebaAudioEditAdapter.OnAudioListener {
    private InScrollListView lv_list;
    private SocialAttachmentList items;
    private TiebaAudioEditAdapter adapter;
    private TextView tv_count;
    private OnAudioListener onAudioListener;
    private View v_picadd;
    private HorizontalScrollView sv_itemscrollview;

    /**
     * Zero means no limit for getAddCount and for the adapter's add cell.
     */
    private int maxCount = AppConfig.TiebaAudioSize;

    public TiebaAudioEditView(Context context) {
        super(context);
        init();
    }

    public TiebaAudioEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TiebaAudioEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_tieba_audioeditview, this, true);
        sv_itemscrollview = (HorizontalScrollView) findViewById(R.id.tieba_itemscrollview);
        lv_list = (InScrollListView) findViewById(R.id.tieba_piclist);
        lv_list.setOrientation(LinearLayout.HORIZONTAL);
        v_picadd = findViewById(R.id.tieba_picadd);
        v_picadd.setOnClickListener(this);
        items = new SocialAttachmentList();
        // This adapter gets the same maxCount, so its add cell disappears at the limit.
        adapter = new TiebaAudioEditAdapter(getContext(), items);
        adapter.setMaxCount(maxCount);
        adapter.setOnAudioListener(this);
        lv_list.setAdapter(adapter);

        tv_count = (TextView) findViewById(R.id.tieba_piccount);
        setVoiceCount();
    }

    private void setVoiceCount() {
        // The count text gets the used and remaining counts, e.g. 2 items under a limit of 5 give
        // 2 and 3.
        tv_count.setText(getContext().getString(R.string.tips_voice_count, items.size(), maxCount - items.size()));
        // With no items only the big add button shows; once one exists the row, with its own
        // trailing add cell, takes over.
        if (items.size() == 0) {
            v_picadd.setVisibility(VISIBLE);
            sv_itemscrollview.setVisibility(GONE);
        } else {
            v_picadd.setVisibility(GONE);
            sv_itemscrollview.setVisibility(VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        if (onAudioListener != null) {
            onAudioListener.onAdd();
        }
    }

    public void clear() {
        items.clear();
        adapter.notifyDataSetChanged();
        setVoiceCount();
        dataChange();
    }

    public void addItem(SocialAttachment item) {
        items.add(item);
        adapter.notifyDataSetChanged();
        setVoiceCount();
        scrollToLast();
        dataChange();
    }

    private void dataChange() {
        if (onAudioListener != null) {
            // Listeners receive the live list, not a copy, so edits they make change this view's
            // data without a redraw.
            onAudioListener.onDataChange(getItems());
        }
    }

    public void addAll(List<SocialAttachment> list) {
        if (list != null) {
            items.addAll(list);
            adapter.notifyDataSetChanged();
            setVoiceCount();
            scrollToLast();
            dataChange();
        }
    }

    public void scrollToLast() {
        // Posted so the scroll runs after the layout that includes the new item, letting the row's
        // full width be measured.
        sv_itemscrollview.post(new Runnable() {
            @Override
            public void run() {
                sv_itemscrollview.fullScroll(FOCUS_RIGHT);
            }
        });
    }


    public void deleteItem(int position) {
        items.remove(position);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setVoiceCount();
        dataChange();
    }

    public void deleteItem(SocialAttachment item) {
        items.remove(item);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setVoiceCount();
        dataChange();
    }

    public void setItems(SocialAttachmentList list) {
        // Adopts the given list as the shared list; null becomes a new empty list.
        items = list;
        if (items == null) {
            items = new SocialAttachmentList();
        }
        if (adapter != null) {
            // The old adapter is destroyed to stop its playback before a new adapter is built
            // around the new list, since an adapter keeps the list it was created with.
            adapter.destroy();
        }
        adapter = new TiebaAudioEditAdapter(getContext(), items);
        adapter.setMaxCount(maxCount);
        adapter.setOnAudioListener(this);
        lv_list.setAdapter(adapter);
        setVoiceCount();
        dataChange();
    }

    public SocialAttachmentList getItems() {
        return items;
    }

    /**
     * Remaining room: 1000 when maxCount is 0, else the limit minus current items, floored at 0,
     * so 5 items under a limit of 3 give 0.
     */
    public int getAddCount() {
        int max = 0;
        if (maxCount == 0) {
            max = 1000;
        } else {
            max = maxCount - items.size();
            if (max < 0) {
                max = 0;
            }
        }
        return max;
    }

    public int getItemCount() {
        return items.size();
    }


    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        // Keeps the adapter's add cell in step with the new limit.
        adapter.setMaxCount(maxCount);
        setVoiceCount();
    }

    @Override
    public void onDelete(int position) {
        // Maps the adapter row to its attachment and hands it out; the item stays in the list
        // until the owner calls deleteItem.
        SocialAttachment item = items.get(position);
        if (onAudioListener != null) {
            onAudioListener.onDelete(item);
        }
    }

    @Override
    public void onAdd() {
        if (onAudioListener != null) {
            onAudioListener.onAdd();
        }
    }

    public interface OnAudioListener {
        /**
         * 当点击添加
         */
        void onAdd();

        /**
         * 当删除 ATTACHMENT
         */
        void onDelete(SocialAttachment item);

        /**
         * 当数据改变时回调
         *
         * @param items
         */
        void onDataChange(List<SocialAttachment> items);

    }


    public void setOnAudioListener(OnAudioListener onAudioListener) {
        this.onAudioListener = onAudioListener;
    }

    /**
     * Stops playback of the current adapter; the view itself keeps its data.
     */
    public void destroy() {
        if (adapter != null) {
            adapter.destroy();
        }
    }
}
