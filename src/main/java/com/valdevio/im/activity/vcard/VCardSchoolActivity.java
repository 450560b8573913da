/*
 * Edits one education record. init loads the record passed under PARAME_KEY_ITEM, or starts one
 * covering the current year, and fills the fields. The user picks a year range with
 * YearSelectDialog and a degree with EducationSelectActivity; these choices are kept in fromYear,
 * toYear and education rather than in the text fields. save validates the input, copies it into a
 * clone held in newItem, and doInBackground sends newItem to the server. On success the returned
 * record goes back to the caller and the screen closes.
 */
package com.valdevio.im.activity.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.EditActivityBase;
import com.valdevio.im.activity.common.EducationSelectActivity;
import com.valdevio.im.adapter.SelectListItem;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VcardSchool;
import com.valdevio.im.dataFramework.model.queryResult.SchoolResult;
import com.valdevio.im.dialog.YearSelectDialog;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.EducationUtil;
import com.rj.framework.structs.ResultEx;

import java.util.List;

public class VCardSchoolActivity  extends EditActivityBase {
    /**
     * 教育经历明细
     */
    public static final String PARAME_KEY_ITEM = "item";

    /**
     * 标记-选择学历
     */
    private final static int QUERY_KEY_SELECT_EDUCATION = 1000;

    private EditText et_name,et_position,et_remark;
    private EditText et_year,et_education;
    private View v_yearLine,v_eduLine;

    /**
     * 学历信息
     */
    private VcardSchool item, newItem;
    /**
     * Degree key; init overwrites it with the record's value, and checkData treats any negative
     * value as not chosen.
     */
    private int education = -1;

    /**
     * 时间
     */
    private int fromYear;
    /**
     * Year range shown in et_year; only setupYear writes these, so the fields and the displayed
     * text stay in step.
     */
    private int toYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcard_school);
        init();
    }

    @Override
    public void init() {
        super.init();

        // When no record is passed, a new one starts and ends in the current year, so a fresh
        // entry shows a one-year range.
        item = (VcardSchool) this.getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        if(item == null){
            item = new VcardSchool();
            item.setFromYear(DateUtils.getNowYear());
            item.setYear(item.getFromYear());
        }

        et_name= (EditText) findViewById(R.id.mysetting_school_name);
        et_position = (EditText) findViewById(R.id.mysetting_school_position);
        et_year= (EditText) findViewById(R.id.mysetting_school_year);
        et_education = (EditText) findViewById(R.id.mysetting_school_education);
        et_remark = (EditText) findViewById(R.id.vcard_school_remark);
        v_yearLine = findViewById(R.id.mysetting_school_year_layout);
        v_eduLine = findViewById(R.id.mysetting_school_education_layout);

        et_name.setText(item.getSchool());
        et_position.setText(item.getProfessional());
        setupYear(item.getFromYear(),item.getYear());

        et_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YearSelectDialog dialog = new YearSelectDialog(VCardSchoolActivity.this);
                // The dialog opens on the current range, and its callback goes through setupYear
                // so both fields and the text change together.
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

        et_remark.setText(item.getRemark());
        this.education =item.getEducation();
        // EducationUtil turns the stored key into display text; the key itself stays in education.
        et_education.setText(EducationUtil.getInstace(this).getValue(this.education));
        et_education.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VCardSchoolActivity.this, EducationSelectActivity.class);
                intent.putExtra("selected", education);
                startActivityForResult(intent, QUERY_KEY_SELECT_EDUCATION);
            }
        });

    }

    private void setupYear(int fromYear, int toYear) {
        this.fromYear = fromYear;
        this.toYear = toYear;
        et_year.setText(DateUtils.getInstance(this).getFromToYearString(fromYear, toYear));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful reply to the degree request is handled. The first returned item
        // supplies both key and label, and an empty or missing list keeps the previous choice.
        if(requestCode == QUERY_KEY_SELECT_EDUCATION && resultCode == RESULT_OK){
            List<SelectListItem> selectItems = (List<SelectListItem>) data.getSerializableExtra("selectitems");
            if(selectItems != null && selectItems.size() > 0){
                education = selectItems.get(0).getKey();
                et_education.setText(selectItems.get(0).getText());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTopbarBtnClick(int key) {
        // Only top-bar key 1000 saves; other keys are ignored.
        if(key == 1000){
            save();
        }
    }

    @Override
    public boolean isEdited() {
        // Reports a change when the degree key, either year or any trimmed text differs from item;
        // VcardSchool keeps the end year in year.
        return education != item.getEducation() ||
                !et_name.getText().toString().trim().equals(item.getSchool()) ||
                !et_position.getText().toString().trim().equals(item.getProfessional()) ||
                this.toYear != item.getYear() ||
                this.fromYear != item.getFromYear() ||
                !et_remark.getText().toString().trim().equals(item.getRemark());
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

            newItem.setEducation(education);
            newItem.setSchool(et_name.getText().toString().trim());
            newItem.setProfessional(et_position.getText().toString().trim());
            newItem.setYear(toYear);
            newItem.setFromYear(fromYear);
            newItem.setRemark(et_remark.getText().toString().trim());

            // 保存到服务器
            asyncWork();
        }

    }

    /**
     * Checks name, then degree, then the year text, and stops at the first failure with its toast;
     * an empty name with no degree reports only the name.
     */
    private boolean checkData() {
        boolean result = false;
        if(et_name.getText().toString().trim().isEmpty()){
            showToast(R.string.tips_vcard_school_name_emput);
        }else if(education < 0){
            showToast(R.string.tips_vcard_school_education_emput);
        }else if(et_year.getText().toString().isEmpty()){
            showToast(R.string.tips_vcard_school_year_emput);
        }else{
            result = true;
        }
        return result;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // Sends the record built by save; the returned SchoolResult carries the record that
        // onPostExecute hands back.
        SchoolResult result =  VCardManager.getInstance().getWebService().saveSchoolToService(newItem);
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        SchoolResult r = (SchoolResult) result;
        // On success item is replaced by the result's record and returned under PARAME_KEY_ITEM
        // with RESULT_OK before finishing; on failure the screen stays open with the inputs.
        if(this.checkResult(result)){
            item = r.getItem();

            Intent intent = new Intent();
            intent.putExtra(PARAME_KEY_ITEM,item);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }
}
