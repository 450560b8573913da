/*
 * Shows in a grid the honors passed in through the intent.
 */
package com.valdevio.im.activity.organization;

import com.valdevio.im.R;
import com.valdevio.im.activity.GridActivityBase;
import com.valdevio.im.adapter.OrgHonorAdapter;
import com.valdevio.im.dataFramework.model.Honor;

import java.util.List;

/**
 * 荣誉列表
 *
 */
public class OrgHonorListActivity extends GridActivityBase {

    public static final String PARAME_ITEMS = "items";
    private OrgHonorAdapter adapter;

    @Override
    protected void setupView() {

        tb_bopbar.setTitle(R.string.org_honor);

        // The extra under PARAME_ITEMS must be a serializable List; the cast is unchecked, so
        // element types are not verified here.
        List<Honor> items = (List<Honor>)getIntent().getSerializableExtra(PARAME_ITEMS);

        adapter = new OrgHonorAdapter(this, items);
        gv_list.setAdapter(adapter);
    }
}
