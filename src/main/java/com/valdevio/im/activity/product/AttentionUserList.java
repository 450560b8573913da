/*
 * Pages through the accounts linked to a relation id passed in the "relationId" intent extra. The
 * base class supplies the start offset to loadData, which fetches one page of pageSize accounts.
 * onRefreshData then replaces the adapter's contents, and onLoadData appends to them.
 */
package com.valdevio.im.activity.product;

import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.AttentionUserAdapter;
import com.valdevio.im.dataFramework.manager.AttentionManager;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.rj.framework.structs.ResultEx;

public class AttentionUserList extends RefreshListActivityBase {
    public static final String PARAME_RELATIONID = "relationId";
    private AttentionUserAdapter adapter;
    private String relationId;

    @Override
    protected void setupShow() {
        tb_bopbar.setTitle(R.string.title_activity_attention_user);
        // Read here and used by every later loadData call; a missing extra leaves it null, and it
        // is passed on as is.
        relationId = getIntent().getStringExtra(PARAME_RELATIONID);
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new AttentionUserAdapter(this, new ImAccountList());
        return adapter;
    }

    @Override
    protected ResultEx loadData(int start) {
        ResultEx resultEx = new ResultEx();
        ImAccountList list = AttentionManager.getInstance().getWebService().getAttentionUserList(relationId, start, pageSize);
        // Both a null and an empty page are reported as unsuccessful, so an empty page carries no
        // tag.
        if (list != null && list.size() > 0) {
            resultEx.setSuccess(true);
            resultEx.setTag(list);
        }
        return resultEx;
    }

    @Override
    protected void onRefreshData(ResultEx resultEx) {
        // Clearing first makes a refresh replace the shown accounts instead of adding to them.
        adapter.clear();
        ImAccountList list = (ImAccountList) resultEx.getTag();
        adapter.addAll(list);
    }

    @Override
    protected void onLoadData(ResultEx resultEx) {
        ImAccountList list = (ImAccountList) resultEx.getTag();
        // Appends the next page after the rows already shown.
        adapter.addAll(list);
    }


}
