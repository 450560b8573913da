/*
 * Picks the user's custom labels. init shows the incoming labels, all selected, in a flow layout,
 * followed by an add entry that opens a text-input dialog for a new selected label. Selection is
 * capped at maxCount from AppConfig: beforeClick refuses to select past the cap, checkMaxCount
 * hides the add entry once the cap is reached, and the top-bar button rejects an over-cap result.
 * On confirm only the selected labels are returned under PARAME_KEY_ITEMLIST with RESULT_OK.
 */
package com.valdevio.im.activity.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valdevio.im.R;
import com.valdevio.im.activity.EditActivityBase;
import com.valdevio.im.adapter.ISelect;
import com.valdevio.im.adapter.LabelAdapter;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.dataFramework.model.VCardDefineLabel;
import com.valdevio.im.dataFramework.model.list.VCardDefineLabelList;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.widget.FlowAdapterView2;

import java.util.ArrayList;
import java.util.List;

public class VcardLableActivity extends EditActivityBase implements AdapterView.OnItemClickListener, LabelAdapter.OnMenuClickListener, LabelAdapter.OnItemClickListener {
    public static final String PARAME_KEY_ITEMLIST = "list";
    private List<VCardDefineLabel> sourcelist;
    private VCardDefineLabelList list;
    /**
     * Cap on selected labels; init replaces the default 5 with AppConfig.DefindLableMaxCount.
     */
    private int maxCount = 5;

    /**
     * 列表
     */
    private FlowAdapterView2 fv_list;
    private LabelAdapter<VCardDefineLabel> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcard_lable);
        init();
    }

    @Override
    public void init() {
        super.init();
        maxCount = AppConfig.DefindLableMaxCount;
        list = new VCardDefineLabelList();
        sourcelist = (List<VCardDefineLabel>) this.getIntent().getSerializableExtra(PARAME_KEY_ITEMLIST);
        if(sourcelist != null && sourcelist.size() > 0){
            list.addAll(sourcelist);
        }else{
            sourcelist = new ArrayList<>();
        }

        // Every incoming label starts selected, so confirming without changes returns the same
        // labels.
        for (VCardDefineLabel item:list) {
            item.setSelected(true);
        }

        fv_list = (FlowAdapterView2) findViewById(R.id.list);

        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(0,-1,this.getString(R.string.btn_add),""));
        adapter = new LabelAdapter<>(this,list,menuItems);
        adapter.setOnMenuClickListener(this);
        adapter.setOnItemClickListener(this);
        fv_list.setAdapter(adapter);

        // Runs after the adapter exists so the add entry is hidden at once when the incoming
        // labels already reach the cap.
        checkMaxCount();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        if(object instanceof MenuItem){
        }
    }

    @Override
    public void onMenuClick(MenuItem item) {
        new DialogEx.InputBuilder(this).setContent(this.getString(R.string.tips_vcard_lable_input), "", new DialogEx.InputBuilder.OnActionListener() {

            @Override
            public void onOkClick(String value) {
                // An empty input adds nothing. A new label is appended as selected and the cap is
                // checked again; for example, reaching 5 of 5 hides the add entry.
                if(!value.isEmpty()){
                    VCardDefineLabel item = new VCardDefineLabel();
                    item.setValue(value);
                    item.setSelected(true);
                    list.add(item);
                    checkMaxCount();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelClick() {

            }
        }).setInputMaxCount(10).create().show();
    }

    @Override
    public void onTopbarBtnClick(int key) {
        VCardDefineLabelList returnList = getReturnList();
        // Alerts with the cap when more labels are selected than maxCount; otherwise finishes with
        // the selected ones.
        if(returnList.size() > maxCount){
            showAlert(this.getString(R.string.tips_lable_count_error,maxCount));
        }else {
            Intent intent = new Intent();
            intent.putExtra(PARAME_KEY_ITEMLIST, returnList);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    /**
     * 获取返回数据
     */
    private VCardDefineLabelList getReturnList(){
        VCardDefineLabelList returnList = new VCardDefineLabelList();
        // Keeps list order, which isEdited relies on when comparing by position.
        for (VCardDefineLabel item: list){
            if(item.isSelected()){
                returnList.add(item);
            }
        }
        return returnList;
    }

    /**
     * 检查输入的数量
     */
    private void checkMaxCount(){
        // With maxCount 5, four selected keeps the add entry and five hides it.
        if(adapter.getSelectCount() >= maxCount){
            adapter.setShowMenuItem(false);
        }else{
            adapter.setShowMenuItem(true);
        }
    }

    @Override
    public boolean isEdited() {
        VCardDefineLabelList returnList = getReturnList();
        // Compares the selected labels with the incoming ones first by count, then value by value
        // in order.
        if(returnList.size() != sourcelist.size()){
            return true;
        }

        for (int i=0;i<returnList.size();i++){
            if(!returnList.get(i).getValue().equals(sourcelist.get(i).getValue())){
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean beforeClick(int position, ISelect item) {
        boolean result = true;
        // Only selecting is vetoed: an unselected label is refused with an alert when the selected
        // count already reaches maxCount, while deselecting always returns true.
        if(!item.isSelected()){
            int count = adapter.getSelectCount();
            if(count >= maxCount){
                showAlert(this.getString(R.string.tips_lable_count_error, maxCount));
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onItemClick(int position, ISelect item) {
        // Checks the cap again after each item click so that deselecting below maxCount brings
        // back the add entry.
        checkMaxCount();
    }
}
