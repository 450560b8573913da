/*
 * Shows one order passed in through the intent. A bottom bar offers chat with the product's
 * customer service and a phone call, and the top menu offers cancel while the order is waiting.
 * setupShow fills the text views and rebuilds both menus from the current Orders object, so it
 * runs again after a cancel returns an updated order. Bottom-bar taps and top-menu picks both go
 * to menuAction. Cancel runs CancelTask, which sets RESULT_OK so the opening list can reload.
 */
package com.valdevio.im.activity.serviceProduct;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.manager.OrdersManager;
import com.valdevio.im.dataFramework.model.Orders;
import com.valdevio.im.dataFramework.model.queryResult.OrderResult;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.buttonBar.BottomBar;

import java.util.ArrayList;

public class OrderDetailActivity extends ImActivityBase {

    public static final String PARAME_ITEM = "item";

    /**
     * These keys are shared by the bottom bar and the top menu, and menuAction dispatches on them,
     * so they must stay distinct.
     */
    private static final int MENU_KEY_SERVER = 0;
    private static final int MENU_KEY_TEL = 1;
    private static final int MENU_KEY_CANCEL = 2;

    private Orders item;

    private TextView tv_no;
    private TextView tv_product;
    private TextView tv_date;
    private TextView tv_state;
    private TextView tv_remark;
    private TextView tv_message;


    private BottomBar br_bottomBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        init();
    }

    @Override
    public void init() {
        super.init();

        // Without the extra, an empty Orders is used so the views can still be filled.
        item = (Orders)getIntent().getSerializableExtra(PARAME_ITEM);
        if (item == null) {
            item = new Orders();
        }

        br_bottomBar = (BottomBar)findViewById(R.id.bottombar);
        br_bottomBar.setOnButtonClickListener(new BottomBar.OnButtonClickListener() {
            @Override
            public void onButtonClick(int key) {
                menuAction(key);
            }
        });

        tv_no = (TextView)findViewById(R.id.order_no);
        tv_product = (TextView)findViewById(R.id.order_product);
        tv_date = (TextView)findViewById(R.id.order_date);
        tv_state = (TextView)findViewById(R.id.order_state);
        tv_remark = (TextView)findViewById(R.id.order_remark);
        tv_message = (TextView)findViewById(R.id.order_message);

        // Only the product id is passed. ServiceProductDetailActivity therefore fetches the
        // product itself, because no item extra reaches it.
        tv_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailActivity.this, ServiceProductDetailActivity.class);
                intent.putExtra(ServiceProductDetailActivity.PARAME_ID,  item.getProductId());
                startActivity(intent);
            }
        });

        // This must come last, since setupShow writes to every view and to tb_bopbar set up above.
        setupShow();

    }

    private void setupShow() {
        tv_no.setText(item.getOrderNo());
        tv_date.setText(item.getRecordTime());
        tv_state.setText(item.getStateStrRes());
        tv_product.setText(item.getProductName());
        tv_remark.setText(item.getRemark());
        tv_message.setText(item.getHandleMessage());


        ArrayList<PopMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new PopMenuItem(getString(R.string.btn_service_product_customer_service), MENU_KEY_SERVER, -1));
        menuItems.add(new PopMenuItem(getString(R.string.btn_service_product_call), MENU_KEY_TEL, -1));
        br_bottomBar.setButtonItems(menuItems);


        ArrayList<PopMenuItem> topMenuList = new ArrayList<>();
        // Cancel is offered only while getStatus() is STATE_WAIT; with an empty list the top menu
        // button is hidden.
        if (item.getStatus() == Orders.STATE_WAIT) {
            topMenuList.add(new PopMenuItem(getString(R.string.menu_order_cancel), MENU_KEY_CANCEL, -1));
        }
        if (topMenuList.size() > 0) {
            tb_bopbar.setShowMenu(true);
        } else {
            tb_bopbar.setShowMenu(false);
        }
        tb_bopbar.setMenuItems(topMenuList);
    }

    @Override
    public void onTopbarMenuItemClick(int key) {
        menuAction(key);
    }

    private void menuAction(int key) {
        switch (key) {
            case MENU_KEY_SERVER:
                // If the order has no ServiceProduct, both contact buttons do nothing. If the
                // product exists but the field is empty, an alert is shown instead.
                if (item.getServiceProduct() != null) {
                    if (TextUtils.isEmpty(item.getServiceProduct().getCustomService())) {
                        showAlert(R.string.tips_org_service_waiter_empty);
                        return;
                    }
                    LinkUtils.openAccountChat(this, item.getServiceProduct().getCustomService());
                }
                break;
            case MENU_KEY_TEL:
                if (item.getServiceProduct() != null) {
                    if (TextUtils.isEmpty(item.getServiceProduct().getPhone())) {
                        showAlert(R.string.tips_org_service_waiter_tel_empty);
                        return;
                    }
                    LinkUtils.openCall(this, item.getServiceProduct().getPhone());
                }
                break;
            case MENU_KEY_CANCEL:
                showConfirm(getString(R.string.tips_order_candel_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request carries the order's key id and is sent only after the user
                        // confirms.
                        new CancelTask().execute(item.getKeyId());
                    }
                });
                break;
        }
    }


    class CancelTask extends AsyncTask<String, Void, OrderResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected OrderResult doInBackground(String... params) {
            // params[0] is present because the only execute call passes the key id.
            String orderId = params[0];
            OrderResult orderResult = OrdersManager.getInstance().getWebService().cancelOrder(orderId);
            return orderResult;
        }

        @Override
        protected void onPostExecute(OrderResult resultEx) {
            super.onPostExecute(resultEx);
            showProgress(false);

            // The screen updates only when the server returns an order. That order replaces item,
            // so setupShow drops the cancel entry once the status is no longer STATE_WAIT.
            // RESULT_OK then tells the opener to refresh.
            if (checkResult(resultEx) && resultEx.getItem() != null) {
                item = resultEx.getItem();
                setupShow();
                setResult(RESULT_OK);
            }
        }
    }
}
