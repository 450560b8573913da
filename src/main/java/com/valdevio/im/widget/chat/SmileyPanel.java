/*
 * Shows a seven-column grid with one cell for each entry of the emoji name array plus a final
 * delete cell, and reports taps to a listener. The adapter and the click handler share one index
 * rule. Positions below emojiNames.length are emoji, and their position is passed on as the emoji
 * id. The position equal to the length is the delete cell. Each emoji cell's image is looked up at
 * draw time by the entry's name among the app's drawables.
 */
package com.valdevio.im.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valdevio.im.R;

/**
 * The emoji grid of the chat footer: the emoji of the code table (array ekb_emoji_code_file,
 * each entry the name of its drawable), then a delete cell.
 */
public class SmileyPanel extends GridView implements AdapterView.OnItemClickListener {

    /** The name of the app (function) panel, the one the footer opens by default. */
    public static final String APP_PANEL_NAME_DEFAULT = "app";
    /** The name of this panel. */
    public static final String SMILEY_PANEL_NAME = "smiley";

    public interface OnSmileyClickListener {
        void onEmojiClick(int emojiId, String emojiName);

        void onEmojiDelete();
    }

    private String[] emojiNames;
    private OnSmileyClickListener onSmileyClickListener;

    public SmileyPanel(Context context) {
        this(context, null);
    }

    public SmileyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here; the adapter and onItemClick both index into this array, so it must not
        // change afterwards.
        emojiNames = context.getResources().getStringArray(R.array.ekb_emoji_code_file);
        setNumColumns(7);
        setAdapter(new SmileyAdapter());
        setOnItemClickListener(this);
    }

    public void setOnSmileyClickListener(OnSmileyClickListener onSmileyClickListener) {
        this.onSmileyClickListener = onSmileyClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onSmileyClickListener != null) {
            // For example, with 20 names, positions 0 to 19 are emoji and position 20 is delete.
            if (position < emojiNames.length) {
                // The emoji id is only the index in the array, so reordering the array changes
                // which id each emoji gets.
                onSmileyClickListener.onEmojiClick(position, emojiNames[position]);
            } else {
                onSmileyClickListener.onEmojiDelete();
            }
        }
    }

    private class SmileyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One more than the emoji count for the delete cell; an empty array yields a grid
            // holding only the delete cell.
            return emojiNames.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < emojiNames.length ? emojiNames[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because this method only ever creates ImageViews, so those are all
            // the grid hands back for reuse.
            ImageView iv = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
            // Each cell is 36 dp square, for example 72 px at a density of 2.
            int side = (int) (36 * getResources().getDisplayMetrics().density);
            iv.setLayoutParams(new AbsListView.LayoutParams(side, side));
            if (position < emojiNames.length) {
                // The name must match a drawable in this app's package, or getIdentifier returns
                // 0.
                iv.setImageResource(getResources().getIdentifier(emojiNames[position], "drawable", getContext().getPackageName()));
            } else {
                iv.setImageResource(R.drawable.icon_del);
            }
            return iv;
        }
    }
}
