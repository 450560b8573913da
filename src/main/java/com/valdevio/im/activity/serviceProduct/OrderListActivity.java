/*
 * Lists the current account's orders page by page on a refreshable list base class. The base class
 * calls loadData with a page index and passes the result to onRefreshData or onLoadData. Tapping
 * an order for a customized product opens a web detail page. Other orders open OrderDetailActivity
 * for a result, and a RESULT_OK reply refreshes the list.
 */
package com.valdevio.im.activity.serviceProduct;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.OrderListAdapter;
import com.valdevio.im.dataFramework.manager.OrdersManager;
import com.valdevio.im.dataFramework.manager.ServiceProductManager;
import com.valdevio.im.dataFramework.model.Orders;
import com.valdevio.im.dataFramework.model.list.OrdersList;
import com.rj.framework.structs.ResultEx;

public class OrderListActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {

    /**
     * This request code lets onActivityResult recognise the return from OrderDetailActivity.
     */
    private static final int REQUERT_CODE_WATCH = 10000;

    private OrderListAdapter adapter;
    private int pageSize = 10;

    @Override
    protected void setupShow() {
        tb_bopbar.setTitle(R.string.title_activity_order_list);
        lv_list.setOnItemClickListener(this);
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new OrderListAdapter(this, new OrdersList());
        return adapter;
    }

    @Override
    protected ResultEx loadData(int index) {
        // Success is set only when the page holds at least one order. A null or empty page leaves
        // isSuccess false and no tag, and both handlers below then leave the adapter untouched.
        ResultEx resultEx = new ResultEx();
        OrdersList listEx = OrdersManager.getInstance().getWebService().getMyOrderList(index, pageSize);
        if (listEx != null && listEx.size() > 0) {
            resultEx.setSuccess(true);
            resultEx.setTag(listEx);
        }
        return resultEx;
    }

    @Override
    protected void onRefreshData(ResultEx resultEx) {
        if (resultEx.isSuccess()) {
            // A refresh clears the old rows before adding the page, whereas onLoadData appends.
            // With pageSize 10, two loaded pages show 20 orders.
            adapter.clear();
            OrdersList listEx = (OrdersList)resultEx.getTag();
            adapter.addAll(listEx);
        }
    }

    @Override
    protected void onLoadData(ResultEx resultEx) {
        if (resultEx.isSuccess()) {
            OrdersList listEx = (OrdersList)resultEx.getTag();
            adapter.addAll(listEx);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Orders item = (Orders)parent.getItemAtPosition(position);
        if (item != null) {
            //跳转web详情
            if (item.getProductType() == Orders.PRODUCT_TYPE_CUSTOMIZED) {
                // The web detail URL is built from the order key id and the signed-in account id.
                // That screen is started without a result, so returning from it never refreshes
                // the list.
                String url = ServiceProductManager.getInstance().getWebService()
                        .getWebOrderDetailUrl(item.getKeyId(), getImApplication().getCurrentAccountId());
                Intent intent = new Intent(OrderListActivity.this, WebOrderDetailActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("showShare", false);
                intent.putExtra("title",  getString(R.string.title_activity_order_detail));
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra(OrderDetailActivity.PARAME_ITEM, item);
                startActivityForResult(intent, REQUERT_CODE_WATCH);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUERT_CODE_WATCH && resultCode == RESULT_OK) {
            //刷新
            refreshList();
        }
    }
}
