/*
 * Holds an ordered, in-memory list of pictures for a viewer, with bulk add and remove, a URL array
 * in list order, and lookup of an item's position by its key id. getPictureList returns the
 * internal list itself, so changes made through it show up in every other method.
 */
package com.valdevio.im.widget.attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * 描 述：查看图片集合管理
 */
public class PictureWatchManager {
    private ArrayList<IPicture> pictureList = new ArrayList<>();

    public int getCount() {
        return pictureList.size();
    }

    public void removeAll(List list) {
        pictureList.removeAll(list);
    }

    public void addAll(List list) {
        pictureList.addAll(list);
    }

    public ArrayList<IPicture> getPictureList() {
        return pictureList;
    }

    /**
     * The array has the same length and order as the list, so index i of a URL matches getIndex
     * for that picture.
     */
    public String[] getUrls() {
        String[] urls = new String[pictureList.size()];
        for (int i = 0; i < pictureList.size(); i++) {
            urls[i] = pictureList.get(i).getPictureUrl();
        }
        return urls;
    }

    public void clear() {
        pictureList.clear();
    }

    public void remove(IPicture item) {
        pictureList.remove(item);
    }

    /**
     * Matches on getKeyId() rather than object identity and returns the first match, or -1 for a
     * null item or no match.
     */
    public int getIndex(IPicture item) {
        if (item != null) {
            for (int i = 0; i < pictureList.size(); i++) {
                if (item.getKeyId().equals(pictureList.get(i).getKeyId())) {
                    return i;
                }
            }
            return -1;
        }
        else {
            return -1;
        }
    }
}
