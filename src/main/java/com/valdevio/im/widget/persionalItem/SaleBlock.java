/*
 * Shows a profile's sale offers, demands and products as three in-scroll lists, each wrapped in a
 * sub-section view. init looks up the sections and lists, and makes a tap on a product open a
 * detail screen. setData builds a fresh adapter for each list and then sets which sections, and
 * the block itself, are visible. Visibility follows the inherited showEdit flag and whether each
 * list has entries.
 */
package com.valdevio.im.widget.persionalItem;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.activity.product.ProductDetailActivity;
import com.valdevio.im.adapter.TextAdapter;
import com.valdevio.im.adapter.VCardProductAdapter2;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.VCardBusinessList;
import com.valdevio.im.dataFramework.model.list.VCardDemandList;
import com.valdevio.im.dataFramework.model.list.VCardProductList;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollListView;

public class SaleBlock extends PersionalItemBase {
    private View v_saleItem;
    private View v_demand;
    private View v_product;
    private InScrollListView lv_sale, lv_demand;
    private InScrollListView lv_product;
    public SaleBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SaleBlock(Context context) {
        super(context);
    }

    public SaleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(AttributeSet attributeSet) {
        // Base setup must run first so the layout's child views can be found by id.
        super.init(attributeSet);
        v_saleItem = this.findViewById(R.id.item_subitem_sale);
        v_demand =  this.findViewById(R.id.item_subitem_demand);
        v_product =  this.findViewById(R.id.item_subitem_product);
        lv_sale = (InScrollListView) this.findViewById(R.id.sale_list);
        lv_demand = (InScrollListView) this.findViewById(R.id.demand_list);
        lv_product = (InScrollListView) this.findViewById(R.id.product_list);
        // Only the product list reacts to taps; sale and demand rows get no click listener here.
        lv_product.setOnItemClickListener(new AdapterViewBase.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
                // The tapped row's item is cast to VCardProduct and passed to
                // ProductDetailActivity under the extra key "item", started from this view's
                // context.
                VCardProduct item = (VCardProduct) parent.getItemAtPosition(position);
                Intent intent = new Intent(SaleBlock.this.getContext(), ProductDetailActivity.class);
                intent.putExtra("item",item);
                SaleBlock.this.getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.view_persion_item_sale;
    }
    /**
     * Rebinds all three lists on each call; in the visibility checks below a null list is treated
     * the same as an empty one.
     */
    public void setData( VCardBusinessList saleList, VCardDemandList demanList, VCardProductList productlist){
        // Sale and demand entries share the same single-text row layout.
        TextAdapter saleAdapter = new TextAdapter<>(SaleBlock.this.getContext(), R.layout.list_item_text_persion, saleList);
        lv_sale.setAdapter(saleAdapter);
        TextAdapter demandadapter = new TextAdapter<>(SaleBlock.this.getContext(), R.layout.list_item_text_persion, demanList);
        lv_demand.setAdapter(demandadapter);

        VCardProductAdapter2 productadapter = new VCardProductAdapter2(SaleBlock.this.getContext(), productlist);
        lv_product.setAdapter(productadapter);
        // Edit mode shows every section and the block even when the lists are empty.
        if(this.showEdit){
            this.v_saleItem.setVisibility(View.VISIBLE);
            this.v_demand.setVisibility(View.VISIBLE);
            this.v_product.setVisibility(View.VISIBLE);
            this.setVisibility(View.VISIBLE);
        }else{
            // Outside edit mode the block is removed only when all three lists are null or empty.
            if((saleList==null || saleList.isEmpty()) && (demanList==null || demanList.isEmpty()) && (productlist==null || productlist.isEmpty())){
                this.setVisibility(View.GONE);
            }else{
                // Otherwise each section is toggled alone: with three sale entries, a null demand
                // list and no products, only the sale section stays visible.
                this.setVisibility(View.VISIBLE);
                if (saleList == null || saleList.size() == 0) {
                    this.v_saleItem.setVisibility(View.GONE);
                } else {
                    this.v_saleItem.setVisibility(View.VISIBLE);
                }

                if (demanList == null || demanList.size() == 0) {
                    this.v_demand.setVisibility(View.GONE);
                } else {
                    this.v_demand.setVisibility(View.VISIBLE);
                }

                if (productlist == null || productlist.size() == 0) {
                    this.v_product.setVisibility(View.GONE);
                } else {
                    this.v_product.setVisibility(View.VISIBLE);
                }
            }


        }
    }
}
