/*
 * Adapts a shared search-results screen to products. It supplies the list adapter, fetches each
 * page of matches from the product web service, and opens a product's detail screen when a row is
 * tapped.
 */
package com.valdevio.im.activity.product;

import android.content.Intent;
import android.widget.ArrayAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.RecommendSearchResultAcitivity;
import com.valdevio.im.adapter.VCardProductAdapter3;
import com.valdevio.im.dataFramework.manager.VCardProductManager;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.VCardProductList;
import com.rj.framework.exception.NetWorkException;

import java.util.List;

/**
 * 产品搜索界面
 */
public class ProductSearchResult extends RecommendSearchResultAcitivity {



    @Override
    public void init() {
        super.init();
        listView.setDividerHeight(1);
        et_search.setHint(R.string.title_search_product);
    }


    @Override
    protected ArrayAdapter createAdapter() {
        return  new VCardProductAdapter3(this, new VCardProductList());
    }

    @Override
    protected List loadData(String searchValue, int index, int pageSize) throws NetWorkException {


        // The search text, page index and page size go straight to the service, and a
        // NetWorkException is not caught here but left to the caller.
        return VCardProductManager.getInstance().getWebService().searchProductService(searchValue, index, pageSize);
    }


    @Override
    protected void onItemClick(Object item) {
        if (item != null) {
            // The cast relies on the adapter holding VCardProduct rows; the detail screen receives
            // the product under the "item" extra.
            VCardProduct product = (VCardProduct)item;
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("item", product);
            startActivity(intent);
        }
    }
}
