/*
 * SelectItemActivity variant offering two fixed options keyed 0 and 1, with labels from
 * StringFormatUtils. It preselects one from the "selected" int extra and returns only the chosen
 * key under that same extra name instead of the item list.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;

import com.valdevio.im.R;
import com.valdevio.im.adapter.SelectListItem;
import com.valdevio.im.dataFramework.model.SelectBase;
import com.valdevio.im.util.StringFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class SexSelectActivity extends SelectItemActivity {

    public static final String PARAME_KEY_SELECTED = "selected";

    @Override
    protected String getShowTitle()
    {
        return getString(R.string.title_activity_sex_select);
    }

    @Override
    protected List<SelectBase> getDataList()
    {
        int selectValue = getIntent().getIntExtra(PARAME_KEY_SELECTED, 0);
        ArrayList<SelectBase> items = new ArrayList<SelectBase>();
        items.add(new SelectListItem(0, StringFormatUtils.getInstance(this).getSexString(0), false));
        items.add(new SelectListItem(1, StringFormatUtils.getInstance(this).getSexString(1), false));
        // Any value other than 0 preselects the second option, for example 2 selects key 1.
        if(selectValue == 0)
        {
            items.get(0).setSelected(true);
        } else {
            items.get(1).setSelected(true);
        }
        return items;
    }


    @Override
    protected void setReturnResult(ArrayList<SelectBase> selectList) {

        // Under the default single mode at most one item is flagged, so the first entry is the
        // choice. With none flagged, the screen finishes without calling setResult.
        if (selectList != null && selectList.size() > 0) {
            SelectListItem item  = (SelectListItem) selectList.get(0);
            Intent intent = new Intent();
            intent.putExtra(PARAME_KEY_SELECTED, item.getKey());
            setResult(RESULT_OK, intent);
        }
        this.finish();
    }
}
