/*
 * Offers a single-choice list of education levels built from EducationUtil's keys and labels,
 * marking the level passed in as selected.
 */
package com.valdevio.im.activity.common;

import com.valdevio.im.R;
import com.valdevio.im.adapter.SelectListItem;
import com.valdevio.im.dataFramework.model.SelectBase;
import com.valdevio.im.util.EducationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EducationSelectActivity extends SelectItemActivity {

    public static final String PARAME_KEY_SELECTED ="selected";

    @Override
    protected List<SelectBase> getDataList() {
        // -1 means the caller passed no selection.
        int selected=this.getIntent().getIntExtra(PARAME_KEY_SELECTED,-1);
        HashMap<Integer,String> values= EducationUtil.getInstace(this).getValues();
        List<Integer> s=EducationUtil.getInstace(this).getKeys();
        List<SelectBase> list=new ArrayList<SelectBase>();
        for (Integer k:s) {
            // Each key becomes one item labelled by its value; the item whose key equals selected
            // starts checked.
            list.add(new SelectListItem(k,values.get(k),(selected==k)));
        }

        // With no preselection the first level is checked, e.g. keys built in order and selected
        // -1 leaves item 0 marked.
        if(selected==-1){
            list.get(0).setSelected(true);
        }
        return list;
    }

    @Override
    protected String getShowTitle() {
        return getString(R.string.title_activity_education_select);
    }

    @Override
    protected int getSelectType() {
        return SINGLE_SELECT;
    }
}
