/*
 * Places an order for a service product passed in through the intent. The product title is shown,
 * a top-bar tap asks for confirmation, and confirming starts asyncWork, whose doInBackground sends
 * the product key id and the remark text. A result accepted by checkResult shows a toast and
 * closes the screen.
 */
package com.valdevio.im.activity.serviceProduct;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.EditActivityBase;
import com.valdevio.im.dataFramework.manager.OrdersManager;
import com.valdevio.im.dataFramework.model.ServiceProduct;
import com.rj.framework.structs.ResultEx;

public class AddOrderActivity extends EditActivityBase {

    public static final String PARAME_PRODUCT = "product";

    private ServiceProduct product;

    private TextView tv_productName;
    private EditText et_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order);
        init();
    }

    @Override
    public void init() {
        super.init();
        // The caller must put a ServiceProduct under PARAME_PRODUCT, because both init and
        // doInBackground read it.
        product = (ServiceProduct)getIntent().getSerializableExtra(PARAME_PRODUCT);
        tv_productName = (TextView)findViewById(R.id.order_product_name);
        et_remark = (EditText)findViewById(R.id.order_remark);

        tv_productName.setText(product.getTitle());
    }

    @Override
    public void onTopbarBtnClick(int key) {
        showConfirm(getString(R.string.tips_add_order), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                asyncWork();
            }
        });

    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // The remark is sent as typed, with surrounding spaces, even though isEdited ignores
        // whitespace.
        ResultEx resultEx = OrdersManager.getInstance().getWebService().addOrder(product.getKeyId(), et_remark.getText().toString());
        return resultEx;
    }

    @Override
    public boolean isEdited() {
        // Whitespace-only input counts as unedited, e.g. "   " trims to empty and gives false.
        return !et_remark.getText().toString().trim().isEmpty();
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        // If checkResult rejects the result, the screen stays open and keeps the remark.
        if (checkResult(result)) {
            showToast(R.string.tips_add_order_secceed);
            finish();
        }
    }
}
