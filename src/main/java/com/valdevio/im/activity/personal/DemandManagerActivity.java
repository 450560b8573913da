/*
 * Lists the user's demand cards in a SubmenuListActivity and lets the user add, edit or delete
 * them. The list comes from the "list" extra and is not sorted. The adapter shows
 * list.toShowList() rather than the list itself. Add and edit open VCardDemandAcitvity with
 * REQUEST_EDIT. Deletes go to the server through deleteItem(). After any change the adapter is
 * cleared and refilled from toShowList().
 */
package com.valdevio.im.activity.personal;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.vcard.VCardDemandAcitvity;
import com.valdevio.im.adapter.TextEmptyAdapter;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCardDemand;
import com.valdevio.im.dataFramework.model.list.VCardDemandList;
import com.rj.framework.structs.ResultEx;

import java.util.List;

/**
 * 需求VCard管理Activity
 */
public class DemandManagerActivity extends SubmenuListActivity {

    private VCardDemandList list;

    private TextEmptyAdapter adapter;

    @Override
    public void init() {
        list = new VCardDemandList();
        List<VCardDemand> paramelist = (List) getIntent().getSerializableExtra("list");
        if(paramelist != null) {
            list.addAll(paramelist);
        }
        super.init();
    }

    @Override
    protected String createTitle() {
        return getString(R.string.title_activity_demand_manager);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter gets the display list from toShowList(), so later changes to list only
        // appear after it is rebuilt.
        adapter = new TextEmptyAdapter<>(this, R.layout.list_item_text2, list.toShowList());
        return adapter;
    }

    @Override
    protected void onPush() {
        Intent intent = new Intent(this, VCardDemandAcitvity.class);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected ResultEx deleteItem(Object item) {
        VCardDemand demand = (VCardDemand)item;
        ResultEx result = VCardManager.getInstance().getWebService().deleteDemandToService(demand.getKeyId());
        return result;
    }

    @Override
    protected void onDeletedItem(Object item) {
        // The item is removed from the model list first, then the adapter's rows are rebuilt from
        // it so the two stay in step.
        list.remove(item);
        adapter.clear();
        adapter.addAll(list.toShowList());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemClick(Object item) {
        VCardDemand demand = (VCardDemand)item;
        Intent intent = new Intent(this, VCardDemandAcitvity.class);
        intent.putExtra("item", demand);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onEditFinish(Object item) {
        VCardDemand demand = (VCardDemand) item;

        boolean isedit = false;
        // Merges by keyId: a matching demand is replaced at the same index, and a new one is
        // appended at the end, because no sort follows.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKeyId().equals(demand.getKeyId())) {
                list.remove(i);
                list.add(i, demand);
                isedit = true;
                break;
            }
        }

        if (!isedit) {
            list.add(demand);
        }

        // The adapter's rows are rebuilt to match the updated list.
        adapter.clear();
        adapter.addAll(list.toShowList());
        adapter.notifyDataSetChanged();
    }

}
