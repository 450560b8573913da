/*
 * Derives pinyin sort keys for IPinyinSort items and orders them. setSortLetter stores the full
 * pinyin, its uppercased head string and that head's first char. PinyinSortComparator compares
 * only those stored keys, so items must be filled by setSortLetter before sorting.
 */
package com.valdevio.im.util;

import com.valdevio.im.adapter.IPinyinSort;

import java.util.Comparator;

public class SortLetterUtils {

    public static final String EMPTY = "#";
    public static final char EMPTY_CHAR = '#';

    /**
     * A null or empty name, or a name with no pinyin result, gets "#" in all three fields; a null
     * item is left alone.
     */
    public static void setSortLetter(IPinyinSort item) {
        if(item != null) {
            String name = item.getShowName();
            if (name != null && !name.isEmpty()) {
                String pinyin = CharacterParser.getInstance().getSelling(name);
                if (pinyin != null && pinyin.length() > 0) {
                    item.setSortLetter(pinyin);
                    String firstSpell = CharacterParser.getInstance().getHeadString(pinyin).toUpperCase();
                    item.setSortChar(firstSpell.charAt(0));
                    item.setSortHead(firstSpell);
                } else {
                    item.setSortLetter(EMPTY);
                    item.setSortChar(EMPTY_CHAR);
                    item.setSortHead(EMPTY);
                }
            } else {
                item.setSortLetter(EMPTY);
                item.setSortChar(EMPTY_CHAR);
                item.setSortHead(EMPTY);
            }
        }
    }

    /**
     * Created lazily on first request and then shared; the comparator holds no state.
     */
    private static PinyinSortComparator pinyinSortComparator;

    public static PinyinSortComparator getPinyinSortComparator() {
        if (pinyinSortComparator == null) {
            pinyinSortComparator = new PinyinSortComparator();
        }
        return pinyinSortComparator;
    }

    public static class PinyinSortComparator implements Comparator<IPinyinSort> {

        @Override
        public int compare(IPinyinSort o1, IPinyinSort o2) {
            // Items headed "#" sort after all others, so an "A" head against a "#" head returns
            // -1. Two "#" items compare by sort letter, which is "#" for both when set by
            // setSortLetter, giving 0.
            if (o2.getSortHead().equals(EMPTY) && o1.getSortHead().equals(EMPTY)) {
                return o1.getSortLetter().compareTo(o2.getSortLetter());
            } else if (o2.getSortHead().equals(EMPTY)) {
                return -1;
            } else if (o1.getSortHead().equals(EMPTY)) {
                return 1;
            } else {
                return o1.getSortLetter().compareTo(o2.getSortLetter());
            }
        }
    }
}
