/*
 * Shows products in a list that loads more when pulled from the end. With no keyword it shows
 * recommended products, and with a keyword it shows search results page by page. Every load goes
 * through VCardProductManager.searchObservable with a start offset equal to the number of items
 * already shown, so each pull appends the next page. Tapping an item opens ProductDetailActivity
 * with that product.
 */
package com.valdevio.im.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImFragmentBase;
import com.valdevio.im.adapter.VCardProductAdapter3;
import com.valdevio.im.dataFramework.manager.VCardProductManager;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.VCardProductList;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;

import rx.Observer;

/**
 * 搜索产品用的页面
 * 需要搜索产品的地方，引用此fragment
 */

public class ProductSearchFragment extends ImFragmentBase {
    public static final String PARAME_KEY_SEARCHVALUE = "searchValue";
    public static final String PARAME_KEY_LOADDEFAULT = "loadDefaultDate";
    protected PullToRefreshListView mPullRefreshListView;
    protected ListView listView;
    protected VCardProductAdapter3 adapter;

    /**
     * The constructor overwrites recommendPageSize from AppConfig. pageSize is the number of items
     * requested per keyword load; recommendPageSize is used when no keyword is set.
     */
    protected int recommendPageSize = 50;
    /**
     * Number of items requested per page for keyword searches.
     */
    protected int pageSize = 10;
    /**
     * When true, onActivityCreated loads right away with no keyword, which loads the recommended
     * list.
     */
    protected boolean isLoadDefalutDate = true;
    private boolean isFrist = true;
    private String keyWork;

    public ProductSearchFragment() {
        this.recommendPageSize = AppConfig.SearchPageSizeEmpty;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
        listView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onLoadMore();
            }
        });
        listView.setOnItemClickListener(onItemClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new VCardProductAdapter3(getActivity(), new VCardProductList());
        listView.setAdapter(adapter);
        if (this.isLoadDefalutDate) {
            onLoadMore();
        }
    }

    /**
     * A new search clears the list and restarts at offset 0. The keyword is kept so that later
     * pulls continue the same search.
     */
    public void search(String keyWork) {
        this.keyWork = keyWork;
        adapter.clear();
        onLoadMore(keyWork, 0);
    }


    private void onLoadMore() {
        // The offset is the number of items shown. Example: after 10 results, the next page starts
        // at 10.
        int start = adapter.getCount();
        onLoadMore(keyWork, start);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VCardProduct item = (VCardProduct) parent.getItemAtPosition(position);
            if (item != null) {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        }
    };

    private void onLoadMore(String keyWork, int start) {
        // Pull-to-load is turned off for an empty keyword, because recommendations load as one
        // page of recommendPageSize. A keyword turns it back on.
        if (TextUtils.isEmpty(keyWork)) {
            this.mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            this.mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        showProgress(true);
        VCardProductManager.getInstance().searchObservable(keyWork, start, TextUtils.isEmpty(keyWork) ? recommendPageSize : pageSize).subscribe(new Observer<VCardProductList>() {
            @Override
            public void onCompleted() {
                // Completion and error both end the progress indicator and the refresh animation.
                // An error also shows the no-network toast.
                showProgress(false);
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onError(Throwable e) {
                showProgress(false);
                mPullRefreshListView.onRefreshComplete();
                showToast(R.string.tips_no_network);
            }

            @Override
            public void onNext(VCardProductList vCardProducts) {
                mPullRefreshListView.onRefreshComplete();
                // A null or empty page ends paging by showing a toast and turning pull off. A
                // non-empty page is appended, and pull is turned back on only for keyword
                // searches.
                if (vCardProducts == null || vCardProducts.isEmpty()) {
                    showToast(R.string.tips_search_return_empty);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    if (!TextUtils.isEmpty(keyWork)) {
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }
                    adapter.addAll(vCardProducts);
                }

            }
        });

    }
}
