package com.valdevio.im.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valdevio.im.widget.refreshList.LoadmoreListView;

/**
 * A list fragment with a load-more footer, paged by pageSize. onLoadmore does nothing here, so
 * subclasses override it.
 */
public abstract class ListFragmentBase extends ImFragmentBase {

    protected LoadmoreListView lv_list;
    protected int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        lv_list = new LoadmoreListView(getActivity());
        lv_list.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadmore();
            }
        });
        return lv_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A subclass may keep its adapter itself and return null; the list then stays as it is.
        BaseAdapter adapter = createAdapter();
        if (adapter != null) {
            lv_list.setAdapter(adapter);
        }
    }

    public void onLoadmore() {

    }

    protected abstract BaseAdapter createAdapter();
}
