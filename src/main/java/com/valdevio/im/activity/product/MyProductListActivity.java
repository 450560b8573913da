/*
 * Product picker: lists the current account's products and returns the one tapped to the calling
 * activity. The list is fetched from VCardProductManager by the current account id, and a
 * successful result replaces the adapter's rows. A tap puts the chosen VCardProduct in the "item"
 * extra, sets RESULT_OK and finishes.
 */
package com.valdevio.im.activity.product;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.ListActivityBase;
import com.valdevio.im.adapter.VCardProductAdapter2;
import com.valdevio.im.dataFramework.manager.VCardProductManager;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.VCardProductList;
import com.rj.framework.structs.ResultEx;

public class MyProductListActivity  extends ListActivityBase {
    public static final String RESULT_ITEM = "item";
    private AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VCardProduct item = (VCardProduct) parent.getItemAtPosition(position);
            Intent intent = new Intent();
            // Intent.putExtra needs VCardProduct to be Serializable or Parcelable for this
            // overload to accept it.
            intent.putExtra(RESULT_ITEM,item);
            setResult(RESULT_OK,intent);
            finish();
        }
    };

    @Override
    public void init() {
        super.init();
        // The menu is hidden because this screen only selects a product.
        tb_bopbar.setShowMenu(false);
        tb_bopbar.setTitle(R.string.title_activity_select_product);
        listView.setOnItemClickListener(onClickListener);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new VCardProductAdapter2(this, R.layout.list_item_default2, new VCardProductList());
    }

    @Override
    protected void setupList(BaseAdapter adapter, ResultEx resultEx) {
        // A null or failed result leaves the rows already in the adapter unchanged.
        if (resultEx != null && resultEx.isSuccess()) {
            VCardProductList list = (VCardProductList) resultEx.getTag();
            VCardProductAdapter2 productAdapter2 = (VCardProductAdapter2) adapter;
            // Clearing before addAll makes each load replace the list rather than duplicate
            // entries.
            productAdapter2.clear();
            productAdapter2.addAll(list);
        }
    }

    @Override
    protected ResultEx loadData() {
        ResultEx result = new ResultEx();
        // A null list leaves the result unsuccessful, so setupList skips it.
        VCardProductList list = VCardProductManager.getInstance().getList(getImApplication().getCurrentAccountId());
        if (list != null) {
            result.setSuccess(true);
            result.setTag(list);
        }
        return result;
    }
}
