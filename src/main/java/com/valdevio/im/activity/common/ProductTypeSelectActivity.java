/*
 * Lets the user pick a product type from the inherited selection list, which a background task
 * fills from ProductTypeManager after init.
 */
package com.valdevio.im.activity.common;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ProductTypeManager;
import com.valdevio.im.dataFramework.model.list.ProductTypeList;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;

/**
 * 产品分类选择
 */
public class ProductTypeSelectActivity extends SelectItemActivity {
    @Override
    protected String getShowTitle() {
        return getString(R.string.title_activity_product_type_select);
    }


    @Override
    public void init() {
        // The list is created before the parent's init and before the background load, and the
        // load later refills it in place.
        this.items = new ArrayList<>();
        super.init();
        asyncWork();
    }

    @Override
    protected void onPreExecute(int action) {
        super.onPreExecute(action);
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        // Runs off the UI thread; the result is marked successful only when the manager returns a
        // list, so a null list leaves it unsuccessful.
        ProductTypeList list = ProductTypeManager.getInstance().getList();
        if(list != null){
            result.setSuccess(true);
            result.setTag(list);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        // The contents are replaced rather than the list object, so the adapter built on this list
        // sees the new entries after notifyDataSetChanged.
        if(result != null && result.isSuccess()){
            ProductTypeList list = (ProductTypeList) result.getTag();
            this.items.clear();
            this.items.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
