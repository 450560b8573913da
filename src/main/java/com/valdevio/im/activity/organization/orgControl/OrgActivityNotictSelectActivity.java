/*
 * A multi-select list of departments that an activity notice can be sent to, led by an "all" row.
 * The organization id and the previously chosen keys come in through the intent. The rows are
 * fetched on a background thread and handed to setData on the main thread. The click handler keeps
 * the "all" row and the real departments mutually exclusive.
 */
package com.valdevio.im.activity.organization.orgControl;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.SelectItemActivity;
import com.valdevio.im.adapter.ISelect;
import com.valdevio.im.dataFramework.model.OrgDepartment;
import com.valdevio.im.dataFramework.model.SelectBase;
import com.valdevio.im.dataFramework.model.list.OrgDepartmentList;
import com.valdevio.im.dataFramework.webService.OrgControlService;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 活动通知对象选择
 */
public class OrgActivityNotictSelectActivity extends SelectItemActivity {
    public static final String PARAME_KEY_ORGID = "orgId";
    /**
     * Comma-separated department key ids chosen earlier; when empty, the "all" row starts selected
     * instead.
     */
    public static final String PARAME_KEY_SELECTED = "selected";
    private String orgId;
    private String selectValue;
    /**
     * Synthetic first row with an empty key that stands for every department; kept as a field so
     * taps on real rows can uncheck it.
     */
    private OrgDepartment allItem;

    @Override
    public void init() {
        orgId = this.getIntent().getStringExtra(PARAME_KEY_ORGID);
        selectValue = this.getIntent().getStringExtra(PARAME_KEY_SELECTED);
        // The intent values are read first so they are already set when the base class
        // initialisation runs.
        super.init();
    }

    @Override
    protected int getSelectType() {
        return MULTI_SELECT;
    }

    @Override
    protected String getShowTitle() {
        return getString(R.string.title_activity_orgactivity_notice_select);
    }

    @Override
    protected List<SelectBase> getDataList() {
        // Returns an empty list at once; the real rows arrive later through setData, when the
        // background fetch in loadData finishes.
        List<SelectBase> itemList = new ArrayList<>();
        loadData();
        return itemList;
    }

    private void loadData() {
        Observable.create(new Observable.OnSubscribe<OrgDepartmentList>() {
            @Override
            public void call(Subscriber<? super OrgDepartmentList> subscriber) {
                OrgDepartmentList departmentList = OrgControlService.getInstance().getNoticeList(getImApplication().getCurrentAccountId(), orgId);
                subscriber.onNext(departmentList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OrgDepartmentList>() {
                    @Override
                    public void call(OrgDepartmentList departmentList) {
                        List<SelectBase> itemList = new ArrayList<>();
                        //添加一项全部
                        allItem = new OrgDepartment();
                        allItem.setKeyId("");
                        allItem.setName(getString(R.string.org_department_all));
                        itemList.add(allItem);

                        // A null result leaves only the "all" row, and it stays unselected.
                        if (departmentList != null) {
                            // Example: selected "a,,b" splits into "a", "", "b"; the empty piece
                            // is skipped, and the departments keyed "a" and "b" are marked.
                            if (!TextUtils.isEmpty(selectValue)) {
                                String[] keys = selectValue.split(",");
                                for (String key : keys) {
                                    if (TextUtils.isEmpty(key)) continue;
                                    for (OrgDepartment department : departmentList) {
                                        if (key.equals(department.getKeyId())) {
                                            department.setSelected(true);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                allItem.setSelected(true);
                            }

                            itemList.addAll(departmentList);
                        }

                        setData(itemList);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ISelect selectItem = items.get(position);
        // An empty code marks the "all" row. Choosing it clears every other selection; tapping it
        // while it is already selected does nothing, so it cannot be unchecked directly.
        if (TextUtils.isEmpty(selectItem.getCode())) {
            //全部项
            if (!selectItem.isSelected()) {
                for (ISelect item : items) {
                    item.setSelected(false);
                }
                selectItem.setSelected(true);
                this.adapter.notifyDataSetChanged();
            }
        } else {
            // Picking a real department first drops the check on the "all" row, then lets the base
            // class toggle the tapped row.
            allItem.setSelected(false);
            super.onItemClick(parent, view, position, id);
        }
    }
}
