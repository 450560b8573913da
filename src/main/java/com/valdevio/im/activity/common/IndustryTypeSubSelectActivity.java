/*
 * Shows the children of one Industry in a grid and returns the child the user picks. init reads
 * the parent item and the selected code from the launching intent, and finishes at once if no
 * parent was passed. Tapping a leaf finishes with it under RESULT_KEY_SELECTITEM. Tapping any
 * other item starts another instance of this same activity for that item, so selection can go down
 * level by level. Each level's onActivityResult passes a RESULT_OK pick back to its own caller
 * until the pick reaches the top list.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.IndustryTypeSubAdapter;
import com.valdevio.im.dataFramework.model.Industry;

/**
 * 行业类型选择列表子条目select
 */
public class IndustryTypeSubSelectActivity extends ImActivityBase implements AdapterView.OnItemClickListener {
    /**
     * These key strings must match what callers use; IndustryTypeSelectActivity reads
     * RESULT_KEY_SELECTITEM from the returned intent.
     */
    public static final String PARAME_KEY_SELECTCODE = "selectcode";
    public static final String RESULT_KEY_SELECTITEM = "selectitem";
    public static final String PARAME_KEY_PARETNITEM = "parentItem";
    /**
     * Extra holding the text for the top bar's left label.
     */
    public static final String PARAME_KEY_PARAMEPARAMENAME = "parentparentname";
    /**
     * Request code used when this activity starts a deeper instance of itself.
     */
    public static final int REQUERY_CODE_SUB = 1002;
    private GridView gv_items;
    private Industry parentItem;
    private IndustryTypeSubAdapter adapter;
    private String selectCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_type_sub_select);
        init();
    }

    @Override
    public void init() {
        super.init();

        selectCode = getIntent().getStringExtra(PARAME_KEY_SELECTCODE);

        // Without a parent item there is nothing to list, so the else branch closes the screen
        // immediately.
        parentItem = (Industry) getIntent().getSerializableExtra(PARAME_KEY_PARETNITEM);
        if(parentItem != null) {
            gv_items = (GridView)findViewById(R.id.gridview);
            // The grid lists the parent's sub-list. A non-empty selected code is handed to the
            // adapter so that it can mark the current choice.
            adapter = new IndustryTypeSubAdapter(this, parentItem.getSubList());

            if(selectCode != null && !selectCode.isEmpty()) {
                adapter.setSelectCode(selectCode);
            }

            gv_items.setAdapter(adapter);
            gv_items.setOnItemClickListener(this);

            String name = getIntent().getStringExtra(PARAME_KEY_PARAMEPARAMENAME);
            tb_bopbar.setLeftText(name);
            tb_bopbar.setTitle(parentItem.getShowName());

            asyncWork();
        }else{
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //选择子条目后返回
        if(requestCode == REQUERY_CODE_SUB){
            // A deeper level's pick is wrapped again under the same key and returned, so it
            // bubbles up through every open level. A cancel leaves this level showing.
            if(resultCode == RESULT_OK){
                Industry item = (Industry) data.getSerializableExtra(IndustryTypeSubSelectActivity.RESULT_KEY_SELECTITEM);

                Intent intent = new Intent();
                intent.putExtra(RESULT_KEY_SELECTITEM, item);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter through getItemAtPosition; a null item is ignored.
        Industry item = (Industry) parent.getItemAtPosition(position);
        if (item != null) {
            if(item.checkIsChild()){
                Intent intent = new Intent();
                intent.putExtra(RESULT_KEY_SELECTITEM, item);
                setResult(RESULT_OK, intent);
                finish();
            }else {
                Intent intent = new Intent(this, IndustryTypeSubSelectActivity.class);
                intent.putExtra(IndustryTypeSubSelectActivity.PARAME_KEY_PARETNITEM, item);
                intent.putExtra(IndustryTypeSubSelectActivity.PARAME_KEY_SELECTCODE, selectCode); //传递选中条目的Code
                // The deeper level's left label is this level's parent name, not the name of the
                // tapped item.
                intent.putExtra(IndustryTypeSubSelectActivity.PARAME_KEY_PARAMEPARAMENAME, parentItem.getShowName());
                startActivityForResult(intent, REQUERY_CODE_SUB);
            }
        }
    }
}
