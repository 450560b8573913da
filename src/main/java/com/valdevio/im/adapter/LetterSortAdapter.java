package com.valdevio.im.adapter;

import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * 按照字母进行排序的列表适配器
 */
public abstract class LetterSortAdapter extends BaseAdapter implements SectionIndexer {

    @Override
    public int getSectionForPosition(int position) {
        IPinyinSort t = getLetterItem(position);
        // The item's sort character serves as the section number. Rows without an item map to
        // section 0.
        return t != null ? t.getSortChar() : 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first row whose sort character matches; getLetterItem takes list positions,
        // leading rows included, so the position needs no shift. Returns -1 when no row matches.
        for (int i = 0; i < getCount(); i++) {
            IPinyinSort t = getLetterItem(i);
            if (t != null) {
                if (t.getSortChar() == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    protected abstract int getOffsetIndex();

    protected abstract IPinyinSort getLetterItem(int position);
}
