/*
 * Fragment listing the forum posts of the organization set through setOrgId. Pulling down goes
 * through refresh, which asks the host listener to reload or reloads this list alone; pulling up
 * loads the next page. loadData subscribes to SocialManager's observable and, in its callback,
 * either replaces or appends the posts in the adapter and then ends the pull indicator. A post
 * that comes back from its detail screen with RESULT_OK triggers the same refresh.
 */
package com.valdevio.im.activity.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImFragmentBase;
import com.valdevio.im.adapter.tieba.TiebaItemAdapter;
import com.valdevio.im.dataFramework.manager.SocialManager;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.list.SocialList;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;

import rx.functions.Action1;

/**
 * 帖子列表: the posts of the organization's forum. Pulling down asks the listener to refresh
 * (the screen reloads all its lists), pulling up loads the next page, and a post opens its
 * detail.
 */
public class SocialListFragment extends ImFragmentBase implements AdapterView.OnItemClickListener {

    /**
     * Implemented by the host to reload all of its lists when this one is pulled down or a post
     * changes.
     */
    public interface onActionListener {
        void onRefresh();
    }

    private static final int REQUEST_CODE_DETAIL = 10001;

    /**
     * Page length used by both reload and pull-up.
     */
    protected int pageSize = 10;
    /** The posts shown; the adapter shows this same list. */
    protected SocialList list = new SocialList();
    /**
     * Created only when still null in onCreateView, so a view rebuilt for the same fragment keeps
     * the posts already loaded.
     */
    protected TiebaItemAdapter adapter;
    protected PullToRefreshListView mPullRefreshListView;

    private String orgId;
    private onActionListener actionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
        // BOTH turns on pull down to refresh and pull up to load more.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The number of rows shown is the next offset: with 20 posts shown, this asks for
                // 10 more starting at 20.
                loadData(adapter.getCount(), pageSize, false);
            }
        });
        if (adapter == null) {
            adapter = new TiebaItemAdapter(getActivity(), list);
        }
        mPullRefreshListView.setAdapter(adapter);
        mPullRefreshListView.setOnItemClickListener(this);
        return view;
    }

    /**
     * The listener reloads every list of the screen; without one only this list reloads.
     */
    private void refresh() {
        if (actionListener != null) {
            actionListener.onRefresh();
        } else {
            reload();
        }
    }

    public void reload() {
        // Starting at 0 with refresh true replaces the list with the first page.
        loadData(0, pageSize, true);
    }

    public void loadData(int startIndex, int pageSize, final boolean refresh) {
        // orgId must already be set through setOrgId, or null is sent as the organization.
        SocialManager.getInstance(getActivity()).getSocialListObservable(orgId, 0, startIndex, pageSize).subscribe(new Action1<SocialList>() {
            @Override
            public void call(SocialList socials) {
                // A null result leaves the list as it is; a refresh replaces it only when data came.
                if (socials != null) {
                    if (refresh) {
                        // The clear waits until data has arrived, so a refresh that returns
                        // nothing keeps the old posts on screen.
                        adapter.clear();
                    }
                    adapter.addItems(socials);
                }
                // Runs after every callback, including a null result, so the pull indicator always
                // stops once the callback fires.
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Social item = (Social) parent.getItemAtPosition(position);
        if (item != null) {
            Intent intent = new Intent(getActivity(), SocialDetailActivity.class);
            intent.putExtra(SocialDetailActivity.PARAME_KEYID, item.getKeyId());
            startActivityForResult(intent, REQUEST_CODE_DETAIL);
        }
    }

    /**
     * A post changed or deleted in its detail refreshes the lists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK refreshes; backing out of the detail screen does not.
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    public String getOrgId() {
        return orgId;
    }

    /**
     * Only stores the id; nothing loads until a pull or reload.
     */
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOnActionListener(onActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
