/*
 * Lets the user pick one top-level industry from a flow layout of labels and returns it when the
 * top bar button is tapped. The main list is read in doInBackground, and onPostExecute builds a
 * single-select label adapter, preselecting the item whose code matches the one passed in. Without
 * a selection the button just closes the screen with no result.
 */
package com.valdevio.im.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.ISelect;
import com.valdevio.im.adapter.LabelAdapter;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.model.Industry;
import com.valdevio.im.dataFramework.model.list.IndustryList;
import com.valdevio.im.widget.FlowAdapterView2;
import com.rj.framework.structs.ResultEx;

public class IndustryTypeLableSelectActivity extends ImActivityBase implements  LabelAdapter.OnItemClickListener{

    public static final String PARAME_KEY_SELECTED_ITEM="selectItem";

    private FlowAdapterView2 fv_list;
    private LabelAdapter<Industry> adapter;
    private IndustryList list;
    /**
     * Code of the industry to preselect; may be null or empty.
     */
    private String defaultSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_porfession_lable_select);
        init();
    }

    @Override
    public void init() {
        super.init();
        tb_bopbar.setTitle(R.string.title_activity_industry_select);
        defaultSelect=getIntent().getStringExtra(PARAME_KEY_SELECTED_ITEM);
        fv_list=(FlowAdapterView2)findViewById(R.id.list);
        asyncWork();
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result=new ResultEx();
        list = IndustryManager.getInstance().getMainList();
        // An empty or missing list leaves the result unsuccessful, so no adapter is built.
        if (list != null && list.size() > 0) {
            result.setTag(list);
            result.setSuccess(true);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if(result!=null&&result.isSuccess()){
            IndustryList list=(IndustryList)result.getTag();
            Industry selectItem=null;
            // Finds the first industry whose code equals the passed one, flags it and stops; with
            // no match nothing is preselected.
            if(!TextUtils.isEmpty(defaultSelect)){
                for (Industry item:list) {
                    if(defaultSelect.equals(item.getCode())){
                        item.setSelected(true);
                        selectItem=item;
                        break;
                    }
                }
            }
            // Single-select mode keeps at most one label chosen; the preselected item is handed
            // over as the starting choice.
            adapter=new LabelAdapter<Industry>(this,list,null);
            adapter.setSingleSelect(true);
            adapter.setSelectItem(selectItem);
            adapter.setOnItemClickListener(this);
            fv_list.setAdapter(adapter);
        }
    }

    private Industry getSelected(){
        // adapter is assigned only after a successful load; until then nothing is selected.
        return adapter==null?null:adapter.getSelectItem();
    }

    @Override
    public void onTopbarBtnClick(int id) {
        Industry item=getSelected();
        if(item==null){
            finish();
        }else{
            Intent intent=new Intent();
            // The whole selected Industry object goes back under the same key used for the
            // incoming code.
            intent.putExtra(PARAME_KEY_SELECTED_ITEM,item);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public boolean beforeClick(int position, ISelect item) {
        // Every click is allowed, so any label can become the selection.
        return true;
    }

    @Override
    public void onItemClick(int position, ISelect item) {
    }
}
