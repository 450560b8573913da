/*
 * Shows the current user's products from an RxJava observable, with pull-to-refresh turned off.
 * The subscription starts once the host activity is created. Each non-null list it emits gets a
 * fresh adapter, and the subscription is released when the view is destroyed. Tapping a product
 * opens ProductDetailActivity with it in the "item" extra. setProductTipsCount writes a message
 * count onto the matching products of the latest list and redraws the rows.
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
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;

import rx.Subscription;
import rx.functions.Action1;

public class MyProductListFragment extends ImFragmentBase {
    protected PullToRefreshListView mPullRefreshListView;
    protected ListView listView;
    protected VCardProductAdapter3 adapter;

    private VCardProductList list;

    /**
     * Kept so onDestroyView can unsubscribe; without that, later emissions would still reach
     * listView after its view is gone.
     */
    private Subscription subscription;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            VCardProduct item = (VCardProduct) parent.getItemAtPosition(position);
            // Taps that resolve to no item are ignored.
            if (item != null) {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
        listView = mPullRefreshListView.getRefreshableView();
        // With the mode DISABLED no pull gesture triggers a reload, so rows change only through
        // the subscription.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(onItemClickListener);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView already exists when the subscriber sets its
        // adapter.
        loadData();
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) {
            subscription.unsubscribe();
            // Nulling the field means a second onDestroyView skips the unsubscribe.
            subscription = null;
        }
        super.onDestroyView();
    }

    private void loadData() {
        subscription = VCardProductManager.getInstance().getMyListObservable().subscribe(new Action1<VCardProductList>() {
            @Override
            public void call(VCardProductList vCardProducts) {

                // A null emission is ignored, and the previous adapter and list stay in place.
                if (vCardProducts != null) {
                    list = vCardProducts;
                    // Each emission builds a new adapter over the new list, so setProductTipsCount
                    // always edits the list currently shown.
                    adapter = new VCardProductAdapter3(getActivity(), list);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    public void setProductTipsCount(String targetId, int count) {
        // Until the first emission both list and adapter are null, so the call does nothing; an
        // empty targetId also does nothing.
        if(!TextUtils.isEmpty(targetId) && list != null && adapter!=null) {
            for(VCardProduct product : list) {
                // Every product whose key id equals targetId gets the count, and
                // notifyDataSetChanged runs once per match. For example, targetId "p1" with count
                // 3 sets 3 on each "p1" product.
                if(targetId.equals(product.getKeyId())) {
                    product.setMessageCount(count);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
