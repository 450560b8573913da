/*
 * Edits one work-experience record. init loads the record passed under PARAME_KEY_ITEM, or starts
 * one covering the current year, and fills company, position and description. Tapping the year row
 * opens YearSelectDialog, and the chosen range is kept in fromYear and toYear. save validates the
 * input and copies it into a clone held in newItem for doInBackground to send. onPostExecute
 * returns the saved record to the caller and closes.
 */
package com.valdevio.im.activity.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.EditActivityBase;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.WorkExperience;
import com.valdevio.im.dataFramework.model.queryResult.VCardWorkResult;
import com.valdevio.im.dialog.YearSelectDialog;
import com.valdevio.im.util.DateUtils;
import com.rj.framework.structs.ResultEx;

public class VCardWorkActivity  extends EditActivityBase {
    /**
     * 工作项目
     */
    public static final String PARAME_KEY_ITEM = "item";

    /**
     * 标记-选择学历
     */
    private final static int QUERY_KEY_SELECT_EDUCATION = 1000;

    private EditText et_name,et_position,et_remark;
    private TextView et_year ;
    private View v_yearLine;

    /**
     * 工作工作
     */
    private WorkExperience item, newItem;

    /**
     * 时间
     */
    private int fromYear = 0;
    /**
     * Zero until init copies the record's years; checkData rejects a start year below 1.
     */
    private int toYear = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcard_work);
        init();
    }

    @Override
    public void init() {
        super.init();

        // With no record passed, start and end are both the current year.
        item = (WorkExperience) this.getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        if(item == null){
            item = new WorkExperience();
            item.setFromYear(DateUtils.getNowYear());
            item.setToYear(item.getFromYear());
        }

        et_name= (EditText) findViewById(R.id.vcard_word_company);
        et_position = (EditText) findViewById(R.id.vcard_word_profession);
        et_year= (TextView) findViewById(R.id.vcard_word_year);
        v_yearLine = findViewById(R.id.vcard_word_year_layout);
        et_remark = (EditText) findViewById(R.id.vcard_word_remark);

        et_name.setText(item.getName());
        et_position.setText(item.getProfession());
        fromYear =item.getFromYear();
        toYear = item.getToYear();
        setupYear(fromYear,toYear);

        // The whole year row opens the picker, not only the text view. The picker is seeded with
        // the current range, and its callback goes through setupYear so the fields and the label
        // update together.
        v_yearLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YearSelectDialog dialog = new YearSelectDialog(VCardWorkActivity.this);
                dialog.setSelect(fromYear,toYear);
                dialog.setOnSelectReturnListener(new YearSelectDialog.OnSelectReturnListener() {
                    @Override
                    public void onSelectReturn(int fromYaer, int toYear) {
                        setupYear(fromYaer, toYear);
                    }
                });
                dialog.show();
            }
        });

        et_remark.setText(item.getDescription());

    }

    private void setupYear(int fromYear, int toYear) {
        this.fromYear = fromYear;
        this.toYear = toYear;
        et_year.setText(DateUtils.getInstance(this).getFromToYearString(fromYear, toYear));
    }

    @Override
    public void onTopbarBtnClick(int key) {
        // Only key 1000 saves.
        if(key == 1000){
            save();
        }
    }

    @Override
    public boolean isEdited() {
        // A change is reported when any trimmed text or either year differs from item.
        return  !et_name.getText().toString().trim().equals(item.getName()) ||
                !et_position.getText().toString().trim().equals(item.getProfession()) ||
                !et_remark.getText().toString().trim().equals(item.getDescription()) ||
                this.fromYear != item.getFromYear() ||
                this.toYear != item.getToYear() ;
    }

    /**
     * 保存数据
     */
    private void save() {
        // newItem is filled only after validation passes, just before asyncWork, because
        // doInBackground sends whatever newItem holds.
        if(checkData()){
            // 组织数据
            newItem = item.clone();
            newItem.setName(et_name.getText().toString().trim());
            newItem.setProfession(et_position.getText().toString().trim());
            newItem.setDescription(et_remark.getText().toString().trim());
            newItem.setFromYear(fromYear);
            newItem.setToYear(toYear);


            // 保存到服务器
            asyncWork();
        }

    }

    /**
     * Checks company, then position, then start year, and stops at the first failure; for example
     * fromYear 0 shows the time-empty toast even when both texts are filled.
     */
    private boolean checkData() {
        boolean result = false;
        if(et_name.getText().toString().trim().isEmpty()){
            showToast(R.string.tips_vcard_work_company_empty);
        }else if(et_position.getText().toString().trim().isEmpty()){
            showToast(R.string.tips_vcard_work_profession_empty);
        }else if(fromYear<1){
            showToast(R.string.tips_vcard_work_time_empty);
        }else{
            result = true;
        }
        return result;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // Returns the service's VCardWorkResult unchanged; onPostExecute casts it back to read the
        // saved record.
        VCardWorkResult result =  VCardManager.getInstance().getWebService().saveWorkToService(newItem);
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        VCardWorkResult r = (VCardWorkResult) result;
        // Only on success is item replaced and sent back under PARAME_KEY_ITEM with RESULT_OK;
        // otherwise the screen stays open.
        if(this.checkResult(result)){
            item = r.getItem();

            Intent intent = new Intent();
            intent.putExtra(PARAME_KEY_ITEM,item);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }
}
