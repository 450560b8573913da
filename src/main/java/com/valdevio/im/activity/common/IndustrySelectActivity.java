/*
 * Two-column industry picker: a main list of top-level industries and a sub list for the chosen
 * one. Loading runs through asyncWork with two actions, where doInBackground stores results in the
 * shared mainList and subList fields and onPostExecute copies them into the adapters. The first
 * load selects the first main industry and shows its sub list. Tapping a sub item returns its code
 * and closes the screen.
 */
package com.valdevio.im.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.SubSelectAdapter;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.model.Industry;
import com.valdevio.im.dataFramework.model.list.IndustryList;
import com.rj.framework.structs.ResultEx;

public class IndustrySelectActivity extends ImActivityBase  {

    /**
     * Action that loads the main list and the first main item's sub list together.
     */
    public static final int ACTION_LOAD=0;
    /**
     * Action that reloads only the sub list; its single parameter is the main industry's code.
     */
    public static final int ACTION_LOAD_SUBLIST=1;

    public static final String PARAME_KEY_SELECT_ITEM="selectItem";
    private IndustryManager industryManager;
    private ListView lv_main;
    private ListView lv_sub;
    private SubSelectAdapter<Industry> mainAdapter;
    private SubSelectAdapter<Industry> subAdapter;

    /**
     * Written in doInBackground and read in onPostExecute for the same action.
     */
    private IndustryList mainList;
    private IndustryList subList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_select);
        init();
    }

    @Override
    public void init() {
        super.init();
        industryManager=IndustryManager.getInstance();
        lv_main=(ListView)findViewById(R.id.main_list);
        lv_sub=(ListView)findViewById(R.id.sub_list);
        mainAdapter=new SubSelectAdapter<Industry>(this,new IndustryList());
        lv_main.setAdapter(mainAdapter);
        lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Industry item=mainAdapter.getItem(position);
                mainAdapter.setSelectItem(item);
                // Marks the tapped main item before its sub list is fetched, so the highlight
                // changes at once.
                asyncWork(ACTION_LOAD_SUBLIST, item.getCode());
            }
        });

        subAdapter=new SubSelectAdapter<Industry>(this,new IndustryList());
        subAdapter.setShowIcon(false);
        // The sub column hides icons and marks, unlike the main column.
        subAdapter.setShowMark(false);
        lv_sub.setAdapter(subAdapter);
        lv_sub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Industry item=subAdapter.getItem(position);
                Intent intent=new Intent();
                // Only the code string is returned to the caller, not the Industry object.
                intent.putExtra(PARAME_KEY_SELECT_ITEM,item.getCode());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        asyncWork(ACTION_LOAD);
    }

    @Override
    protected void onPreExecute(int action) {
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result=new ResultEx();
        if(action==ACTION_LOAD){
            mainList=industryManager.getMainList();
            // With local main data present, the sub list of its first entry is loaded right away.
            if(mainList!=null&&mainList.size()>0){
               subList= industryManager.getSubList(mainList.get(0).getCode());
            }else{
                // With no local main data, update() is tried once and the read repeated; if update
                // returns false both lists stay as they were.
                if(industryManager.update()){
                    mainList=industryManager.getMainList();
                    if(mainList!=null&&mainList.size()>0){
                        subList= industryManager.getSubList(mainList.get(0).getCode());
                    }
                }
            }
        }
        else if(action==ACTION_LOAD_SUBLIST){
            String mainKey=(String)params[0];
            subList=industryManager.getSubList(mainKey);
        }

        // The result object is never filled in; onPostExecute works from mainList and subList
        // instead.
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if(action==ACTION_LOAD){
            // Both columns are cleared first, so a reload never stacks on old entries.
            mainAdapter.clear();
            subAdapter.clear();
            if(mainList!=null){
                mainAdapter.addAll(mainList);
                if(mainList.size()>0){
                    // Highlights the first main item, matching the sub list fetched for it in
                    // doInBackground.
                    mainAdapter.setSelectItem(mainList.get(0));
                }
                if(subList!=null){
                    subAdapter.addAll(subList);
                }
            }
        }
        else if(action==ACTION_LOAD_SUBLIST){
            // Only the sub column changes; the main column and its selection stay as they are.
            subAdapter.clear();
            if(subList!=null){
                subAdapter.addAll(subList);
            }
        }
    }
}
