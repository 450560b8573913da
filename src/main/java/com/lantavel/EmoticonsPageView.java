/*
 * Turns the Builder's emoji codes into pages of a ViewPager, each page a seven-column grid of 28
 * cells whose last cell is the delete key, with a row of dots that follows the current page. The
 * grids of every page send their clicks to onItemClick, which edits the text of the view given
 * with setEditView. setBuilder must run before any page is built or tapped, because the page
 * adapter, the grid cells and the delete logic all read builder; setEditView must run before the
 * first tap.
 */
package com.lantavel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantavel.utils.EmoticonUtil2;
import com.lantavel.view.R;

/**
 * The emoji page of both keyboard bars: pages of emoji grids, each ending in a delete key, with a
 * dot per page below them. A tapped emoji goes into the edit view as its code, in place of the
 * selection; the delete key removes the code or the character before the cursor.
 */
class EmoticonsPageView extends LinearLayout implements AdapterView.OnItemClickListener {

    private static final int COLUMNS = 7;
    /** Emoji on a page: four rows, less the delete key in the last cell. */
    private static final int PAGE_SIZE = COLUMNS * 4 - 1;

    private ViewPager vp_face;
    private LinearLayout ei_indicator;
    private EmoticonUtil2.Builder builder;
    private EditText editView;

    EmoticonsPageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_emoticonspager, this);
        vp_face = (ViewPager) findViewById(R.id.vp_face);
        ei_indicator = (LinearLayout) findViewById(R.id.ei_indicator);
        vp_face.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }

    void setEditView(EditText editView) {
        this.editView = editView;
    }

    void setBuilder(EmoticonUtil2.Builder builder) {
        this.builder = builder;
        // Rounds up, so a partly filled last page still counts: 60 codes give (60 + 26) / 27 = 3
        // pages holding 27, 27 and 6 emoji. With no codes there are no pages and no dots.
        final int pages = (builder.getCodes().size() + PAGE_SIZE - 1) / PAGE_SIZE;
        vp_face.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GridView grid = new GridView(getContext());
                grid.setNumColumns(COLUMNS);
                grid.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.indicator_margin));
                grid.setTag(position);
                // The page's first code index: page 2 starts at 2 * 27 = 54.
                grid.setAdapter(new FaceAdapter(position * PAGE_SIZE));
                grid.setOnItemClickListener(EmoticonsPageView.this);
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        int margin = getResources().getDimensionPixelSize(R.dimen.indicator_margin);
        // The dots are rebuilt on each setBuilder, one per page, so their count always matches
        // getCount.
        ei_indicator.removeAllViews();
        for (int i = 0; i < pages; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            ei_indicator.addView(new ImageView(getContext()), params);
        }
        // Marks the first dot, for the page the new adapter opens on.
        selectIndicator(0);
    }

    /**
     * A page number outside the dots leaves every dot unselected.
     */
    private void selectIndicator(int page) {
        for (int i = 0; i < ei_indicator.getChildCount(); i++) {
            ((ImageView) ei_indicator.getChildAt(i)).setImageResource(
                    i == page ? R.drawable.indicator_point_select : R.drawable.indicator_point_nomal);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Editable text = editView.getText();
        // Start and end are ordered because the selection can run backwards; both are -1 when the
        // view has no selection, and then the emoji goes at the end.
        int start = Math.min(editView.getSelectionStart(), editView.getSelectionEnd());
        int end = Math.max(editView.getSelectionStart(), editView.getSelectionEnd());
        if (start < 0) {
            start = end = text.length();
        }
        // The last cell, index 27, is the delete key on every page.
        if (position == PAGE_SIZE) {
            // With a plain cursor, one character before it is removed, or a whole code when that
            // character closes one: for "hi[emoji_12]" with the cursor at 12, start becomes 11,
            // the '[' is found at 2, "[emoji_12]" is a known code, and 2 to 12 is deleted. A
            // selection is deleted as it is; a cursor at 0 deletes nothing.
            if (start == end && start > 0) {
                start = end - 1;
                int open = text.toString().lastIndexOf('[', start);
                if (text.charAt(start) == ']' && open >= 0
                        && builder.getCodes().contains(text.subSequence(open, end).toString())) {
                    start = open;
                }
            }
            text.delete(start, end);
        } else if (parent.getItemAtPosition(position) != null) {
            text.replace(start, end, (String) parent.getItemAtPosition(position));
        }
    }

    /**
     * The cells of one page: its emoji from the first index on (blank past the last emoji), then
     * the delete key.
     */
    private class FaceAdapter extends BaseAdapter {

        /**
         * Index in the codes list of this page's first emoji.
         */
        private final int first;

        FaceAdapter(int first) {
            this.first = first;
        }

        @Override
        public int getCount() {
            // Always 28 cells, so the delete key stays in the same corner on the last, shorter
            // page.
            return PAGE_SIZE + 1;
        }

        @Override
        public Object getItem(int position) {
            int index = first + position;
            // Null for the delete key and for cells past the end of the codes list.
            return position < PAGE_SIZE && index < builder.getCodes().size() ? builder.getCodes().get(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_emoticon, parent, false);
            }
            ImageView face = (ImageView) convertView.findViewById(R.id.item_iv_face);
            if (position == PAGE_SIZE) {
                face.setImageResource(R.drawable.icon_del);
            } else if (getItem(position) != null) {
                // Codes and drawables share indexes in the Builder, so the code index also picks
                // the image.
                face.setImageResource(builder.getDrawable(first + position));
            } else {
                // Cleared so a recycled cell does not keep the image of an emoji it showed before.
                face.setImageDrawable(null);
            }
            return convertView;
        }
    }
}
