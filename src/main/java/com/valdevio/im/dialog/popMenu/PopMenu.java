package com.valdevio.im.dialog.popMenu;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * The overflow menu of the top bar: the same list as PopButton, dropped down below its anchor
 * instead of opening above it.
 */
public class PopMenu extends PopButton {

    public PopMenu(Context context) {
        super(context);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The items may have been replaced since the list was last shown.
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(Math.max(anchor.getWidth(), getListViewWidthBasedOnChildren(listView)));
        popupWindow.showAsDropDown(anchor);
    }
}
