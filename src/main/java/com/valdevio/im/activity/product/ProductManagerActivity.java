/*
 * Lists the user's products and opens ProductEditActivity to add or edit one, by overriding hooks
 * of SubmenuListActivity. The list starts from the "list" extra, sorted. deleteItem asks the web
 * service to delete a product, and onDeletedItem drops it locally. onEditFinish merges the
 * returned product by key id, re-sorts, and sets RESULT_OK so the caller knows the products
 * changed.
 */
package com.valdevio.im.activity.product;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.personal.SubmenuListActivity;
import com.valdevio.im.adapter.VCardProductAdapter;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.VCardProductList;
import com.rj.framework.structs.ResultEx;

import java.util.List;

/**
 * 产品管理列表
 */
public class ProductManagerActivity extends SubmenuListActivity {
    private VCardProductList list;
    private VCardProductAdapter productAdapter;

    public ProductManagerActivity() {
    }

    @Override
    public void init() {
        // The list is built and sorted before super.init(). createAdapter wraps this same list
        // object, so later changes only need notifyDataSetChanged.
        this.list = new VCardProductList();
        List<VCardProduct> paramelist = (List<VCardProduct>) this.getIntent().getSerializableExtra("list");
        if (paramelist != null) {
            this.list.addAll(paramelist);
            this.list.sort();
        }
        super.init();
    }

    @Override
    protected String createTitle() {
        return this.getString(R.string.title_activity_product_manager);
    }

    @Override
    protected BaseAdapter createAdapter() {
        this.productAdapter = new VCardProductAdapter(this, this.list);
        return this.productAdapter;
    }

    @Override
    protected void onPush() {
        Intent intent = new Intent(this, ProductEditActivity.class);
        // The same request code REQUEST_EDIT is used for new and existing products. The saved
        // product arrives in onEditFinish.
        this.startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected ResultEx deleteItem(Object item) {
        VCardProduct product = (VCardProduct) item;
        // Deletion is by the product's key id, and the service result is handed back unchanged.
        ResultEx result = VCardManager.getInstance().getWebService().deleteProductToService(product.getKeyId());
        return result;
    }

    @Override
    protected void onDeletedItem(Object item) {
        this.list.remove(item);
        this.productAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemClick(Object item) {
        VCardProduct product = (VCardProduct) item;
        Intent intent = new Intent(this, ProductEditActivity.class);
        intent.putExtra(ProductEditActivity.PARAME_KEY_ITEM, product);
        this.startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onEditFinish(Object object) {
        VCardProduct item = (VCardProduct) object;
        boolean isedit = false;
        // A product whose key id is already listed is replaced at the same index. Otherwise it is
        // appended, as happens after creating a new product. The list is then re-sorted.
        for (int i = 0; i < list.size(); i++) {
            if (this.list.get(i).getKeyId().equals(item.getKeyId())) {
                this.list.remove(i);
                this.list.add(i, item);
                isedit = true;
                break;
            }
        }
        if (!isedit) {
            this.list.add(item);
        }
        this.list.sort();
        this.adapter.notifyDataSetChanged();
        this.setResult(RESULT_OK);
    }
}
