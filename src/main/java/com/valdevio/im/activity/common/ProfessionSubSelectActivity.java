/*
 * Shows the children of one profession in a grid, using the same layout as the product type
 * sub-screen, and returns the chosen leaf. Tapping a non-leaf starts another instance of this
 * screen with request code 1002, one screen per level. A picked leaf is copied into each level's
 * result as every screen finishes, until the original caller receives it. The selected code and
 * the name of the level above travel down with each launch.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.ProfessionSubAdapter;
import com.valdevio.im.dataFramework.model.Profession;

/**
 * 职业子项选择页面
 */
public class ProfessionSubSelectActivity extends ImActivityBase implements AdapterView.OnItemClickListener {
    /**
     * Intent key for the parent profession whose sub list fills the grid.
     */
    public static final String PARAME_KEY_PARETNITEM = "parentItem";
    /**
     * Intent key for the code to highlight, forwarded unchanged to deeper levels.
     */
    public static final String PARAME_KEY_SELECTCODE = "selectcode";
    /**
     * Intent key for the toolbar's left label, naming the level that opened this screen.
     */
    public static final String PARAME_KEY_PARAMEPARAMENAME = "parentparentname";
    /**
     * Request code for a nested instance of this screen, checked in onActivityResult.
     */
    public static final int REQUERY_CODE_SUB = 1002;
    public static final String RESULT_KEY_SELECTITEM = "selectitem";

    private Profession parentItem;
    private String selectCode;
    private GridView gv_items;
    private ProfessionSubAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_type_sub_select);
        // Must follow setContentView, since init looks up the grid.
        init();
    }

    @Override
    public void init() {
        super.init();
        this.selectCode = getIntent().getStringExtra(PARAME_KEY_SELECTCODE);
        this.parentItem = (Profession)getIntent().getSerializableExtra(PARAME_KEY_PARETNITEM);
        // Without a parent there is nothing to list, so the screen closes.
        if(this.parentItem == null){
            finish();
        }else{
            this.gv_items = (GridView) findViewById(R.id.gridview);
            // The grid shows the parent's sub items as they are.
            this.adapter = new ProfessionSubAdapter(this, this.parentItem.getSubList());
            if(selectCode != null && !selectCode.isEmpty()){
                this.adapter.setSelectCode(this.selectCode);
            }
            this.gv_items.setAdapter(this.adapter);
            this.gv_items.setOnItemClickListener(this);

            tb_bopbar.setTitle(this.parentItem.getShowName());
            // The back label shows the name of the level above.
            String parentParentName = getIntent().getStringExtra(PARAME_KEY_PARAMEPARAMENAME);
            tb_bopbar.setLeftText(parentParentName);

            asyncWork();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A leaf chosen deeper down is copied into this screen's result, and this screen closes
        // too, so the chain unwinds one level at a time.
        if(requestCode == REQUERY_CODE_SUB){
            if(resultCode == RESULT_OK){
                Profession item = (Profession) data.getSerializableExtra(RESULT_KEY_SELECTITEM);
                Intent intent = new Intent();
                intent.putExtra(RESULT_KEY_SELECTITEM, item);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Profession item = (Profession)parent.getItemAtPosition(position);
        if(item != null){
            // A leaf is returned right away; otherwise the next level opens with this parent's
            // name as its back label.
            if(item.checkIsChild()){
                Intent intent = new Intent();
                intent.putExtra(RESULT_KEY_SELECTITEM, item);
                setResult(RESULT_OK, intent);
                finish();
            }else{
                Intent intent = new Intent(this, ProfessionSubSelectActivity.class);
                intent.putExtra(PARAME_KEY_PARETNITEM, item);
                intent.putExtra(PARAME_KEY_SELECTCODE, selectCode);
                intent.putExtra(PARAME_KEY_PARAMEPARAMENAME, parentItem.getShowName());
                startActivityForResult(intent, REQUERY_CODE_SUB);
            }
        }
    }
}
