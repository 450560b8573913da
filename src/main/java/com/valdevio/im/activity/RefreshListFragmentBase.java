/*
 * Fragment base that inflates a list under a swipe-refresh layout and forwards footer clicks to
 * onLoadmore. The refresh listener is attached in init, which runs from onActivityCreated, after
 * onCreateView has found the views. onRefresh and onLoadmore do nothing here; subclasses override
 * them and call setRefreshing to show or hide the spinner.
 */
package com.valdevio.im.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdevio.im.R;
import com.valdevio.im.widget.refreshList.DropDownListView;

public abstract class RefreshListFragmentBase extends ImFragmentBase implements SwipeRefreshLayout.OnRefreshListener {
    private DropDownListView lv_list;
    private SwipeRefreshLayout srl_refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated properly.
        View view = inflater.inflate(R.layout.fragment_refreshlist, container, false);
        srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        lv_list = (DropDownListView) view.findViewById(R.id.list);
        lv_list.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadmore();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    protected void init() {
        srl_refresh.setOnRefreshListener(this);
    }

    /**
     * Empty by default, so after a pull the spinner stays until a subclass calls
     * setRefreshing(false).
     */
    @Override
    public void onRefresh() {

    }

    public void onLoadmore() {

    }

    /**
     * Valid only after onCreateView, since srl_refresh is null before then.
     */
    public void setRefreshing(boolean value) {
        srl_refresh.setRefreshing(value);
    }


}
