/*
 * Provides a refreshable list screen titled for selecting organization members, with the top-bar
 * menu hidden. Its adapter is an empty ArrayAdapter of simple text rows, loadData returns null for
 * any start index, and both data callbacks do nothing.
 */
package com.valdevio.im.activity.organization;

import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.rj.framework.structs.ResultEx;

public class OrgMemberSelectActivity extends RefreshListActivityBase {

    @Override
    protected void setupShow() {
        tb_bopbar.setTitle(R.string.title_activity_orgmember_select);
        tb_bopbar.setShowMenu(false);

    }

    @Override
    protected BaseAdapter createAdapter() {
        return new android.widget.ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1);
    }

    @Override
    protected ResultEx loadData(int startIndex) {
        return null;
    }

    @Override
    protected void onRefreshData(ResultEx resultEx) {

    }

    @Override
    protected void onLoadData(ResultEx resultEx) {

    }
}
