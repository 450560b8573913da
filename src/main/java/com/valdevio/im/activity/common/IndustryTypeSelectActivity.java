/*
 * Shows the top-level industries in a list and returns the one the user picks to the caller.
 * loadData fetches the full industry list into a ResultEx, and setupList moves a successful result
 * into the adapter built by createAdapter. The adapter reports taps through onSubItemClick and
 * onMoreClick. A leaf item is returned at once. Any other item opens IndustryTypeSubSelectActivity
 * for a nested pick, and onActivityResult passes that screen's RESULT_OK pick straight back up.
 * The incoming selected code is kept in selectCode and forwarded to each sub-screen it opens.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.ListActivityBase;
import com.valdevio.im.adapter.IndustryTypeAdapter;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.model.Industry;
import com.valdevio.im.dataFramework.model.list.IndustryList;
import com.rj.framework.structs.ResultEx;

/**
 * 行业类型选择列表界面
 */
public class IndustryTypeSelectActivity extends ListActivityBase implements IndustryTypeAdapter.OnActionClickListener {

    /**
     * Intent extra key under which a caller passes the code of the industry already chosen.
     */
    public static final String PARAME_CODE_SELECTED = "selectcode";
    public static final String RESULT_KEY_SELECTITEM = "selectitem";
    /**
     * Request code for the sub-selection screen; onActivityResult reacts only to this code.
     */
    public static final int REQUERT_CODE_SUBITEM = 1000;
    private IndustryTypeAdapter adapter;
    /**
     * Read from the launching intent, so it may be null; it is forwarded unchanged to every
     * sub-screen.
     */
    private String selectCode;

    @Override
    public void init() {
        super.init();
        tb_bopbar.setTitle(R.string.title_activity_industry_select);
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height_middle));
        tb_bopbar.setShowMenu(false);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter starts with an empty IndustryList that setupList replaces once data loads. A
        // null or empty code leaves the adapter without a marked selection.
        selectCode = getIntent().getStringExtra(PARAME_CODE_SELECTED);
        adapter = new IndustryTypeAdapter(this, new IndustryList());
        adapter.setOnActionClickListener(this);

        if(selectCode != null && !selectCode.isEmpty()) {
            adapter.setSelectCode(selectCode);
        }
        return adapter;
    }

    @Override
    protected void setupList(BaseAdapter adapter, ResultEx result) {
        // On failure the adapter keeps its empty list. The cast relies on loadData having stored
        // an IndustryList as the tag, and the field set in createAdapter is used rather than the
        // parameter.
        if(result.isSuccess()){
            IndustryList list = (IndustryList)result.getTag();
            this.adapter.setList(list);
        }
    }

    @Override
    protected ResultEx loadData() {
        ResultEx result = new ResultEx();

        // A null or empty list leaves the result unsuccessful, so nothing is shown.
        IndustryList list = IndustryManager.getInstance().getFullList2();
        if(list != null && list.size() > 0){
            result.setSuccess(true);
            result.setTag(list);
        }

        return result;
    }

    @Override
    public void onSubItemClick(Industry item) {
        // checkIsChild decides between finishing with the item and drilling into its sub-list. The
        // sub-screen receives the item as parent, the current code, and the item's name as its
        // left top-bar text.
        if(item.checkIsChild()){
            returnResult(item);
        }else {
            Intent intent = new Intent(this, IndustryTypeSubSelectActivity.class);
            intent.putExtra(IndustryTypeSubSelectActivity.PARAME_KEY_PARETNITEM, item);
            intent.putExtra(IndustryTypeSubSelectActivity.PARAME_KEY_SELECTCODE, selectCode); //传递选中条目的Code
            intent.putExtra(IndustryTypeSubSelectActivity.PARAME_KEY_PARAMEPARAMENAME, item.getShowName());
            startActivityForResult(intent, REQUERT_CODE_SUBITEM);
        }
    }

    @Override
    public void onMoreClick(Industry item) {
        // This opens the sub-screen whatever checkIsChild says, and labels its left text with this
        // screen's title instead of the item's name.
        Intent intent = new Intent(this, IndustryTypeSubSelectActivity.class);
        intent.putExtra(IndustryTypeSubSelectActivity.PARAME_KEY_PARETNITEM, item);
        intent.putExtra(IndustryTypeSubSelectActivity.PARAME_KEY_SELECTCODE, selectCode); //传递选中条目的Code
        intent.putExtra(IndustryTypeSubSelectActivity.PARAME_KEY_PARAMEPARAMENAME, getString(R.string.title_activity_industry_select));
        startActivityForResult(intent, REQUERT_CODE_SUBITEM);
    }

    //当选择子条目后返回
    private void returnResult(Industry item){
        // The chosen Industry goes under RESULT_KEY_SELECTITEM and the screen finishes with
        // RESULT_OK. This runs both for direct leaf picks and for picks relayed from the
        // sub-screen.
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY_SELECTITEM, item);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //选择子条目后返回
        if(requestCode == REQUERT_CODE_SUBITEM){
            // Only a RESULT_OK reply is relayed; if the sub-screen is cancelled, this list stays
            // open.
            if(resultCode == RESULT_OK){
                Industry item = (Industry) data.getSerializableExtra(IndustryTypeSubSelectActivity.RESULT_KEY_SELECTITEM);
                returnResult(item);
            }
        }
    }
}
