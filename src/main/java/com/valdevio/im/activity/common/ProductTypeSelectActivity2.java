/*
 * Shows the full product type tree as a list and returns the chosen leaf type to the caller. The
 * inherited list flow calls createAdapter, then loadData, then setupList with the result. Tapping
 * a leaf returns it at once. Tapping a non-leaf, or any item's more action, opens
 * ProductTypeSubSelectActivity with request code 1000, and a leaf chosen further down comes back
 * through onActivityResult and is passed on unchanged. The incoming selected code is forwarded to
 * every level for highlighting.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.ListActivityBase;
import com.valdevio.im.adapter.ProductTypeAdapter;
import com.valdevio.im.dataFramework.manager.ProductTypeManager;
import com.valdevio.im.dataFramework.model.ProductType;
import com.valdevio.im.dataFramework.model.list.ProductTypeList;
import com.rj.framework.structs.ResultEx;

/**
 * 产品分类选择
 */
public class ProductTypeSelectActivity2 extends ListActivityBase implements ProductTypeAdapter.OnActionClickListener {
    /**
     * Intent key for the code of the currently selected type; it is forwarded to the sub-screens.
     */
    public static final String PARAME_CODE_SELECTED = "selectcode";
    /**
     * Result key; it holds the same string as the sub-screen's result key, which is the one
     * returnResult uses.
     */
    public static final String RESULT_KEY_SELECTITEM = "selectitem";
    /**
     * Request code for every sub-screen launch, checked in onActivityResult.
     */
    public static final int REQUERT_CODE_SUBITEM = 1000;

    private ProductTypeAdapter adapter;
    private String selectCode;

    @Override
    public void init() {
        super.init();
        tb_bopbar.setTitle(R.string.title_activity_product_type_select);
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height_middle));
        tb_bopbar.setShowMenu(false);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // A missing or empty code leaves the adapter without a preselection.
        selectCode = getIntent().getStringExtra(PARAME_CODE_SELECTED);
        // Starts with an empty list; setupList fills it once loadData has finished.
        adapter = new ProductTypeAdapter(this, new ProductTypeList());
        adapter.setOnActionClickListener(this);
        if(selectCode != null && !selectCode.isEmpty()){
            adapter.setSelectCode(selectCode);
        }
        return adapter;
    }

    @Override
    protected void setupList(BaseAdapter adapter, ResultEx resultEx) {
        // On failure the adapter keeps its empty list.
        if(resultEx.isSuccess()){
            ProductTypeList list = (ProductTypeList)resultEx.getTag();
            this.adapter.setList(list);
        }
    }

    @Override
    protected ResultEx loadData() {
        ResultEx result = new ResultEx();
        // Tries the cached full list first. Only when it is null or empty does it call update()
        // and read the list once more, and if that also yields nothing the result stays
        // unsuccessful.
        ProductTypeList list = ProductTypeManager.getInstance().getFullList();
        if(list != null && list.size() > 0){
            result.setSuccess(true);
            result.setTag(list);
        }else{
            if(ProductTypeManager.getInstance().update()){
                list = ProductTypeManager.getInstance().getFullList();
                if(list != null && list.size() > 0){
                    result.setSuccess(true);
                    result.setTag(list);
                }
            }
        }

        return result;
    }

    @Override
    public void onSubItemClick(ProductType item) {
        // A leaf ends the selection; otherwise the next level opens with this item's name as its
        // back label.
        if(item.checkIsChild()){
            returnResult(item);
        }else{
            Intent intent = new Intent(this, ProductTypeSubSelectActivity.class);
            intent.putExtra(ProductTypeSubSelectActivity.PARAME_KEY_PARETNITEM, item);
            intent.putExtra(ProductTypeSubSelectActivity.PARAME_KEY_SELECTCODE, selectCode);
            intent.putExtra(ProductTypeSubSelectActivity.PARAME_KEY_PARAMEPARAMENAME, item.getShowName());
            startActivityForResult(intent, REQUERT_CODE_SUBITEM);
        }
    }

    @Override
    public void onMoreClick(ProductType item) {
        // Opens the sub-screen even for a leaf, with this screen's title as the back label instead
        // of the item's name.
        Intent intent = new Intent(this, ProductTypeSubSelectActivity.class);
        intent.putExtra(ProductTypeSubSelectActivity.PARAME_KEY_PARETNITEM, item);
        intent.putExtra(ProductTypeSubSelectActivity.PARAME_KEY_SELECTCODE, selectCode);
        intent.putExtra(ProductTypeSubSelectActivity.PARAME_KEY_PARAMEPARAMENAME, getString(R.string.title_activity_product_type_select));
        startActivityForResult(intent, REQUERT_CODE_SUBITEM);
    }

    private void returnResult(ProductType item){
        Intent intent = new Intent();
        // The result goes under the sub-screen's key string, so the caller reads results from
        // either screen the same way.
        intent.putExtra(ProductTypeSubSelectActivity.RESULT_KEY_SELECTITEM, item);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the sub-screen is passed on; a cancel keeps this list open.
        if(requestCode == REQUERT_CODE_SUBITEM){
            if(resultCode == RESULT_OK){
                ProductType item = (ProductType)data.getSerializableExtra(ProductTypeSubSelectActivity.RESULT_KEY_SELECTITEM);
                returnResult(item);
            }
        }
    }

}
