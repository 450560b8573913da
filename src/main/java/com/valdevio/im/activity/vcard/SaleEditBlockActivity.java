/*
 * Edits three blocks of a card: sale (business) entries, demands and products. Each is shown in a
 * PersionalSubItem, with its own adapter over a list filled from intent extras. Tapping add or an
 * item opens the matching editor with startActivityForResult. onActivityResult then replaces the
 * entry with the same key id, or appends a new one. A long press calls showDeleteMenu; deleteItem
 * sends the delete for the item's type to VCardManager's web service, and onDeletedItem removes it
 * from the local list. Each handled editor result and each local removal sets RESULT_OK for the
 * caller.
 */
package com.valdevio.im.activity.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.activity.product.ProductEditActivity;
import com.valdevio.im.adapter.TextAdapter;
import com.valdevio.im.adapter.VCardProductAdapter2;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCardBusiness;
import com.valdevio.im.dataFramework.model.VCardDemand;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.VCardBusinessList;
import com.valdevio.im.dataFramework.model.list.VCardDemandList;
import com.valdevio.im.dataFramework.model.list.VCardProductList;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.persionalItem.PersionalSubItem;
import com.rj.framework.structs.ResultEx;

import java.util.List;

public class SaleEditBlockActivity extends EditBlockBase {

    /**
     * Extra keys for the three initial lists; each is read back as a Serializable List.
     */
    public static final String PARAME_KEY_SALELIST = "salelist";
    public static final String PARAME_KEY_DEMANDLIST = "demandlist";
    public static final String PARAME_KEY_PRODUCTLIST = "productlist";

    /**
     * Request codes that tell onActivityResult which editor returned and so which list to update.
     */
    public static final int REQUERY_KEY_EDITSALE = 2000;
    public static final int REQUERY_KEY_EDITDEMAND = 2001;
    public static final int REQUERY_KEY_EDITPRODUCT = 2002;

    private PersionalSubItem saleItem;
    private PersionalSubItem demandItem;
    private PersionalSubItem productItem;

    private TextAdapter saleAdapter;
    private TextAdapter demandAdapter;
    private VCardProductAdapter2 productAdapter;

    private VCardBusinessList saleList;
    private VCardDemandList demandList;
    private VCardProductList productList;


    /**
     * One listener is shared by all three blocks. It passes the raw item on, so deleteItem and
     * onDeletedItem tell the block apart with instanceof. Returning true consumes the long press.
     */
    private AdapterViewBase.OnItemLongClickListener onItemLongClickListener = new AdapterViewBase.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterViewBase parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            showDeleteMenu(item);
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale);
        init();
    }

    @Override
    public void init() {
        super.init();
        saleItem = (PersionalSubItem) findViewById(R.id.block_sale);
        demandItem = (PersionalSubItem) findViewById(R.id.block_demand);
        productItem = (PersionalSubItem) findViewById(R.id.block_product);

        saleItem.setTitle(R.string.person_item_title_sale);
        saleItem.setOnAddClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSaleEdit(null);
            }
        });

        // An item tap passes the existing object, so the editor opens on that entry instead of a
        // blank one.
        saleItem.setOnItemClick(new AdapterViewBase.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
                VCardBusiness item = (VCardBusiness) parent.getItemAtPosition(position);
                startSaleEdit(item);
            }
        });
        saleItem.setOnItemLongClick(onItemLongClickListener);

        demandItem.setTitle(R.string.person_item_title_demand);
        demandItem.setOnAddClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startdemandEdit(null);
            }
        });

        demandItem.setOnItemClick(new AdapterViewBase.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
                VCardDemand item = (VCardDemand) parent.getItemAtPosition(position);
                startdemandEdit(item);
            }
        });
        demandItem.setOnItemLongClick(onItemLongClickListener);

        productItem.setTitle(R.string.person_item_title_product);
        productItem.setOnAddClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add passes isAdd true so the product cap is checked. An item tap passes false,
                // so an existing product can still be edited when the list is full.
                startProductEdit(null, true);
            }
        });

        productItem.setOnItemClick(new AdapterViewBase.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
                VCardProduct item = (VCardProduct) parent.getItemAtPosition(position);
                startProductEdit(item, false);
            }
        });
        productItem.setOnItemLongClick(onItemLongClickListener);

        // The adapters are bound to these list objects. Later remove or add calls on them,
        // followed by notifyDataSetChanged, are what update the blocks. A null or empty extra
        // leaves a list empty.
        saleList = new VCardBusinessList();
        List<VCardBusiness> psaleList = (List<VCardBusiness>) getIntent().getSerializableExtra(PARAME_KEY_SALELIST);
        if(psaleList != null && !psaleList.isEmpty())
        {
            saleList.addAll(psaleList);
        }

        demandList = new VCardDemandList();
        List<VCardDemand> pdemandList = (List<VCardDemand>) getIntent().getSerializableExtra(PARAME_KEY_DEMANDLIST);
        if(pdemandList != null && !pdemandList.isEmpty())
        {
            demandList.addAll(pdemandList);
        }

        productList = new VCardProductList();
        List<VCardProduct> pproductList = (List<VCardProduct>) getIntent().getSerializableExtra(PARAME_KEY_PRODUCTLIST);
        if(pproductList != null && !pproductList.isEmpty())
        {
            productList.addAll(pproductList);
        }

        // 初始列表
        saleAdapter = new TextAdapter<VCardBusiness>(this,R.layout.list_item_text_persion, saleList);
        demandAdapter = new TextAdapter<VCardDemand>(this, R.layout.list_item_text_persion, demandList);
        productAdapter = new VCardProductAdapter2(this,productList);

        saleItem.setAdapter(saleAdapter);
        demandItem.setAdapter(demandAdapter);
        productItem.setAdapter(productAdapter);
    }


    /**
     * 启动商机的编辑界面
     *
     * @param item 需要编辑的商机对象，如果为null则为新增
     */
    private void startSaleEdit(VCardBusiness item) {
        Intent intent = new Intent(this, VCardBusinessAcitvity.class);
        // The item is null for a new entry. onActivityResult reads the edited object back under
        // the same "item" key.
        intent.putExtra("item", item);
        startActivityForResult(intent, REQUERY_KEY_EDITSALE);
    }

    /**
     * 启动需求的编辑界面
     *
     * @param item 需要编辑的需求对象，如果为null则为新增
     */
    private void startdemandEdit(VCardDemand item) {
        Intent intent = new Intent(this, VCardDemandAcitvity.class);
        intent.putExtra("item", item);
        startActivityForResult(intent, REQUERY_KEY_EDITDEMAND);
    }

    /**
     * 启动产品的编辑界面，新增时先检查产品数量上限
     *
     * @param item 需要编辑的产品对象，如果为null则为新增
     * @param isAdd 是否为新增
     */
    private void startProductEdit(VCardProduct item, boolean isAdd) {
        // With ProductMaxCount 10 and 10 products already listed, add shows tips_product_count and
        // opens no editor.
        if (isAdd && productList.size() >= AppConfig.ProductMaxCount) {
            showAlert(R.string.tips_product_count);
        } else {
            Intent intent = new Intent(this, ProductEditActivity.class);
            intent.putExtra("item", item);
            startActivityForResult(intent, REQUERY_KEY_EDITPRODUCT);
        }
    }


    @Override
    protected boolean befaultDelete(Object item) {
        return true;
    }

    @Override
    protected ResultEx deleteItem(Object item) {
        // Chooses the web-service delete call by runtime type and sends only the key id. An item
        // of none of the three types gives null.
        ResultEx ex = null;
        if (item instanceof VCardBusiness) {
            VCardBusiness businbss = (VCardBusiness) item;
            ex = VCardManager.getInstance().getWebService().deleteBusinessToService(businbss.getKeyId());
        } else if (item instanceof VCardDemand) {
            VCardDemand vCardDemand = (VCardDemand) item;
            ex = VCardManager.getInstance().getWebService().deleteDemandToService(vCardDemand.getKeyId());
        } else if (item instanceof VCardProduct) {
            VCardProduct vCardProduct = (VCardProduct) item;
            ex = VCardManager.getInstance().getWebService().deleteProductToService(vCardProduct.getKeyId());
        }
        return ex;
    }

    @Override
    protected void onDeletedItem(Object item) {
        if (item instanceof VCardBusiness) {
            // Removes by equals from the list the item was shown from, then refreshes only that
            // block's adapter.
            saleList.remove(item);
            saleAdapter.notifyDataSetChanged();
        } else if (item instanceof VCardDemand) {
            demandList.remove(item);
            demandAdapter.notifyDataSetChanged();
        } else if (item instanceof VCardProduct) {
            productList.remove(item);
            productAdapter.notifyDataSetChanged();
        }
        // Set with no data intent, only to report that the card changed.
        setResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves all lists unchanged and sets no result.
        if(resultCode == RESULT_OK)
        {
            if (requestCode == REQUERY_KEY_EDITSALE) {
                // Works as an upsert by key id. For a list with keys [1,2,3], a returned key 2
                // replaces index 1 in place and keeps the order; key 4 is appended at index 3.
                VCardBusiness item = (VCardBusiness) data.getSerializableExtra("item");
                if(item != null)
                {
                    boolean isedit = false;
                    for(int i =0;i<saleList.size();i++)
                    {
                        if(saleList.get(i).getKeyId().equals(item.getKeyId()))
                        {
                            saleList.remove(i);
                            saleList.add(i,item);
                            isedit = true;
                            break;
                        }
                    }
                    // No entry had the same key id, so the result counts as a new entry and goes
                    // to the end.
                    if(!isedit)
                    {
                        saleList.add(item);
                    }
                    saleAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == REQUERY_KEY_EDITDEMAND) {
                // Same upsert by key id as for sale entries, applied to the demand list.
                VCardDemand item = (VCardDemand) data.getSerializableExtra("item");
                if(item != null)
                {
                    boolean isedit = false;
                    for(int i =0;i<demandList.size();i++)
                    {
                        if(demandList.get(i).getKeyId().equals(item.getKeyId()))
                        {
                            demandList.remove(i);
                            demandList.add(i, item);
                            isedit = true;
                            break;
                        }
                    }
                    if(!isedit)
                    {
                        demandList.add(item);
                    }
                    demandAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == REQUERY_KEY_EDITPRODUCT) {
                // Same upsert by key id for products. The product cap is not checked again here;
                // it is checked only before the editor opens.
                VCardProduct item = (VCardProduct) data.getSerializableExtra("item");
                if(item != null)
                {
                    boolean isedit = false;
                    for(int i =0;i<productList.size();i++)
                    {
                        if(productList.get(i).getKeyId().equals(item.getKeyId()))
                        {
                            productList.remove(i);
                            productList.add(i, item);
                            isedit = true;
                            break;
                        }
                    }
                    if(!isedit)
                    {
                        productList.add(item);
                    }
                    productAdapter.notifyDataSetChanged();
                }
            }
            // Set for any RESULT_OK return from the three editors, even when no item came back in
            // the extra.
            setResult(RESULT_OK);
        }

    }
}
