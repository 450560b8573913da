/*
 * Lets the user pick an organisation type, with one entry pre-marked from the launching intent,
 * and returns the chosen SelectBase. getDataList reads the pre-selected value and starts loadData.
 * loadData subscribes to the organisation-type observable and passes the results to setData.
 * setReturnResult puts the first entry of the returned list under PARAME_KEY_SELECTED.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.OrgType;
import com.valdevio.im.dataFramework.model.SelectBase;
import com.valdevio.im.dataFramework.model.list.OrgTypeList;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 组织类型选择
 */
public class OrgTypeSelectActivity extends SelectItemActivity {
    public static final String PARAME_KEY_SELECTED = "selected";
    /**
     * Data value of the type to pre-select. It is -1 when the extra is missing, which turns off
     * marking.
     */
    private int selectValue;

    @Override
    protected String getShowTitle() {
        return getString(R.string.title_activity_orgtype_select);
    }

    @Override
    protected List<SelectBase> getDataList() {
        selectValue = getIntent().getIntExtra(PARAME_KEY_SELECTED, -1);
        List<SelectBase> list = new ArrayList<>();
        loadData();
        return list;
    }


    @Override
    protected void setReturnResult(ArrayList<SelectBase> list) {
        // With a null or empty list, the activity finishes without calling setResult.
        if(list != null && list.size() > 0) {
            SelectBase selectBase = list.get(0);

            Intent intent = new Intent();
            intent.putExtra(PARAME_KEY_SELECTED, selectBase);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void loadData(){
        ImOrganizationManager.getInstance().getOrgTypeListObservable().subscribe(new Action1<OrgTypeList>() {
            @Override
            public void call(OrgTypeList orgTypes) {
                ArrayList<SelectBase> list = new ArrayList<>();
                if(orgTypes != null) {
                    // Only the first type whose data value equals selectValue is marked. A null
                    // emission still calls setData, with an empty list.
                    if (selectValue > -1) {
                        for (OrgType item : orgTypes) {
                            if (selectValue == item.getDataValue()) {
                                item.setSelected(true);
                                break;
                            }
                        }
                    }
                    list.addAll(orgTypes);
                }
                setData(list);
            }
        });
    }
}
