/*
 * Lets the user pick profession labels under a parent code, with the labels passed in already
 * selected, and returns the chosen set. init reads the parent code and the incoming selection from
 * the intent, then calls asyncWork. doInBackground loads the labels through
 * ProfessionLabelManager, and onPostExecute marks the matching ones and binds them to the flow
 * view. beforeClick caps new selections at maxCount. The top-bar button returns the selected
 * labels as a VCardLabelList extra under the same key with RESULT_OK, while isEdited compares the
 * current selection with the incoming one.
 */
package com.valdevio.im.activity.vcard;

import android.content.Intent;
import android.os.Bundle;

import com.valdevio.im.R;
import com.valdevio.im.activity.EditActivityBase;
import com.valdevio.im.adapter.ISelect;
import com.valdevio.im.adapter.LabelAdapter;
import com.valdevio.im.dataFramework.manager.ProfessionLabelManager;
import com.valdevio.im.dataFramework.model.ProfessionLabel;
import com.valdevio.im.dataFramework.model.VCardLabel;
import com.valdevio.im.dataFramework.model.list.ProfessionLabelList;
import com.valdevio.im.dataFramework.model.list.VCardLabelList;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.widget.FlowAdapterView2;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

public class PorfessionLableSelectActivity extends EditActivityBase implements LabelAdapter.OnItemClickListener {

    public static final String PARAME_KEY_SELECTED_LIST = "selectlist";
    public static final String PARAME_KEY_PARENT_CODE = "parent";

    private LabelAdapter<ProfessionLabel> adapter;
    private ProfessionLabelList list;
    private FlowAdapterView2 fv_list;
    private List<VCardLabel> selectList;
    private String parentCode;

    /**
     * Default only; init overwrites it with AppConfig.ProfessionLableMaxCount before any click can
     * be checked.
     */
    private int maxCount = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_porfession_lable_select);
        init();
    }

    @Override
    public void init() {
        super.init();

        maxCount = AppConfig.ProfessionLableMaxCount;
        parentCode = getIntent().getStringExtra(PARAME_KEY_PARENT_CODE);
        // A missing extra becomes an empty list, so isEdited and the matching loop can call size()
        // on it without a null check.
        selectList = (List<VCardLabel>)getIntent().getSerializableExtra(PARAME_KEY_SELECTED_LIST);
        if(selectList == null)
        {
            selectList = new ArrayList<VCardLabel>();
        }
        fv_list = (FlowAdapterView2)findViewById(R.id.list);
        // Until the load succeeds this stays empty, so getSelectedList returns an empty list.
        list = new ProfessionLabelList();

        asyncWork();

    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();

        // This local shadows the field. When the manager returns null or an empty list, success
        // stays false, and onPostExecute then binds no adapter and keeps the empty field.
        ProfessionLabelList list = ProfessionLabelManager.getInstance().getList(parentCode);
        if(list != null && list.size() > 0)
        {
            result.setTag(list);
            result.setSuccess(true);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if(result != null && result.isSuccess())
        {
            list = (ProfessionLabelList)result.getTag();

            // 初始化列表
            if(selectList != null && selectList.size() > 0)
            {
                // Each incoming label marks the first loaded label with the same code. Incoming
                // codes that match no loaded label are dropped, so they are missing from the list
                // returned on confirm.
                for(VCardLabel item : selectList)
                {
                    for(ProfessionLabel label : list)
                    {
                        if(label.getCode().equals(item.getCode()))
                        {
                            label.setSelected(true);
                            break;
                        }
                    }
                }
            }
            adapter = new LabelAdapter<ProfessionLabel>(this,list,null);
            adapter.setOnItemClickListener(this);
            fv_list.setAdapter(adapter);
        }
    }

    /**
     * Builds new VCardLabel objects in the order of the loaded list, not the order of the incoming
     * selection.
     */
    private VCardLabelList getSelectedList()
    {
        VCardLabelList resList = new VCardLabelList();
        for(ProfessionLabel item : list)
        {
            if(item.isSelected())
            {
                resList.add(new VCardLabel(item.getCode(), item.getValue()));
            }
        }
        return resList;
    }

    @Override
    public void onItemClick(int position, ISelect item) {

    }

    @Override
    public boolean isEdited() {
        VCardLabelList resList = getSelectedList();
        // Compares position by position. Incoming [A,B] with a current selection that comes out as
        // [B,A] counts as edited, because the codes at index 0 differ.
        if(selectList.size() == resList.size())
        {
            //元素一样的时候比较code值
            for(int i = 0;i< resList.size();i++)
            {
                if(!resList.get(i).getCode().equals(selectList.get(i).getCode()))
                {
                    return true;
                }
            }
        }
        else
        {
            return true;
        }

        return false;
    }

    @Override
    public void onTopbarBtnClick(int key) {
            VCardLabelList resList = getSelectedList();
            // Incoming labels are marked without the cap, so more than maxCount can be selected.
            // With maxCount 5 and 6 selected, the alert shows and nothing is returned.
            if(resList.size() > maxCount)
            {
                showAlert(getString(R.string.tips_lable_count_error,maxCount));
            }
            else{
                Intent intent = new Intent();
                intent.putExtra(PARAME_KEY_SELECTED_LIST, resList);
                setResult(RESULT_OK,intent);
                finish();
            }
    }

    @Override
    public boolean beforeClick(int position, ISelect item) {
        // Only turning a label on is limited; deselecting always passes. With maxCount 5 and 5
        // selected, tapping a sixth unselected label is refused.
        if(!item.isSelected() && adapter.getSelectCount() >= maxCount)
        {
            showAlert(getString(R.string.tips_lable_count_error,maxCount));
            return false;
        }
        return true;
    }
}
