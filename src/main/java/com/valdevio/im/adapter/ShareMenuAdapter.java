package com.valdevio.im.adapter;

import android.content.Context;

import com.valdevio.im.dialog.popMenu.PopMenuItem;

import java.util.List;

/**
 * The share targets of the share popup, each an icon above its name: the cells of
 * OrgMenuAdapter.
 */
public class ShareMenuAdapter extends OrgMenuAdapter {

    public ShareMenuAdapter(Context context, List<PopMenuItem> list) {
        super(context, list);
    }
}
