/*
 * Edits one VCardCompany passed in as a serializable extra, or a blank one when none is given, and
 * returns the saved copy to the caller with RESULT_OK. setupShow copies the item into the form.
 * save validates the form, copies the trimmed values back into the item and starts asyncWork,
 * which sends the item through VCardManager's web service in doInBackground. onPostExecute
 * finishes with the server's returned item. The industry is chosen on a separate picker screen:
 * its code is kept in the industry field, while et_industry only shows its display name.
 */
package com.valdevio.im.activity.vcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.EditActivityBase;
import com.valdevio.im.activity.common.IndustryTypeLableSelectActivity;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.Industry;
import com.valdevio.im.dataFramework.model.VCardCompany;
import com.valdevio.im.dataFramework.model.queryResult.VCardCompanyResult;
import com.valdevio.im.util.InputUtils;
import com.rj.framework.structs.ResultEx;

public class CompanyEditActivity extends EditActivityBase implements View.OnClickListener {

    public static final String PARAME_KEY_ITEM = "item";
    /**
     * Request code for the industry picker, checked in onActivityResult.
     */
    private static final int REQUERY_KEY_SELECT_INDUSTRY = 2000;

    private VCardCompany item;
    private EditText et_name,et_ename,et_position,et_website,et_address,et_phone,et_email,et_industry;
    private TextView tv_attestation;
    private CheckBox chk_frist;
    /**
     * Holds the industry code, separate from the display name in et_industry; this code is what
     * gets saved and compared in isEdited.
     */
    private String industry = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_edit);
        init();
    }

    @Override
    public void init() {
        super.init();

        // A missing extra gives an empty company, so the form works the same for adding and
        // editing.
        item = (VCardCompany)getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        if(item==null)
            item = new VCardCompany();

        et_name = (EditText) findViewById(R.id.mysetting_company_name);
        et_ename = (EditText) findViewById(R.id.mysetting_company_ename);
        et_position = (EditText) findViewById(R.id.mysetting_company_position);
        et_website = (EditText) findViewById(R.id.mysetting_company_website);
        tv_attestation = (TextView)findViewById(R.id.mysetting_company_attestation);
        et_address = (EditText) findViewById(R.id.mysetting_company_address);
        chk_frist = (CheckBox) findViewById(R.id.mysetting_company_isfrist);
        et_phone = (EditText) findViewById(R.id.mysetting_company_phone);
        et_email = (EditText) findViewById(R.id.mysetting_company_email);
        et_industry = (EditText)findViewById(R.id.mysetting_company_industry);

        et_industry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyEditActivity.this,IndustryTypeLableSelectActivity.class);
                // The current code goes out under "selectItem", and the picker's chosen Industry
                // comes back under the same key.
                intent.putExtra("selectItem",industry);
                startActivityForResult(intent, REQUERY_KEY_SELECT_INDUSTRY);
            }
        });

        industry = item.getIndustryCode();
        setupShow();
    }

    public void setupShow(){
        et_name.setText(item.getName());
        et_ename.setText(item.getEName());
        et_position.setText(item.getOffice());
        et_website.setText(item.getUrlAddress());
        chk_frist.setChecked(item.checkFirst());
        et_address.setText(item.getAddress());
        et_phone.setText(item.getMobile());
        et_email.setText(item.getEmail());
        // The field shows the name looked up from the code in IndustryManager's cache, not the
        // code itself.
        et_industry.setText(IndustryManager.getInstance().getValueFromCache(item.getIndustryCode()));
        industry = item.getIndustryCode();
        // Attestation is only displayed here as a yes/no string; nothing in this screen changes
        // it.
        if(item.checkIsTrue()){
            tv_attestation.setText(R.string.boolean_true);
        }else{
            tv_attestation.setText(R.string.boolean_false);
        }
    }

    private boolean checkData(){
        // bValue stays false unless every check passes; only the first failing check shows its
        // toast.
        boolean bValue = false;
        // Name and position are required after trimming, so "   " counts as empty.
        if(et_name.getText().toString().trim().isEmpty()){
            showToast(getString(R.string.tips_mysetting_company_name_empty));
        }else if(et_position.getText().toString().trim().isEmpty()){
            showToast(getString(R.string.tips_mysetting_company_position_empty));
        }else {
            String value = et_phone.getText().toString();
            if (value.isEmpty()) {
            }
            value = et_email.getText().toString();
            // Email is optional and is checked only when non-empty; the check runs on the
            // untrimmed text, while save stores the trimmed text.
            if (!value.isEmpty() && !InputUtils.isEmail(value)) {
                showToast(R.string.tips_email_error);
            } else {
                bValue = true;
            }
        }
        return bValue;
    }

    @Override
    public boolean isEdited() {
        // Each form value is trimmed and compared with the item. The industry code is compared
        // with TextUtils.equals, which accepts null on either side, e.g. a null code with no
        // selection counts as unchanged.
        return !et_name.getText().toString().trim().equals(item.getName())
                || !et_ename.getText().toString().trim().equals(item.getEName())
                || !et_website.getText().toString().trim().equals(item.getUrlAddress())
                || !et_position.getText().toString().trim().equals(item.getOffice())
                || !et_address.getText().toString().trim().equals(item.getAddress())
                || (chk_frist.isChecked()!=item.checkFirst())
                || !et_phone.getText().toString().trim().equals(item.getMobile())
                || !et_email.getText().toString().trim().equals(item.getEmail())
                || !TextUtils.equals(industry, item.getIndustryCode());
    }

    private void save(){
        if(checkData()){
            // The item is changed only after validation passes, and only then is the request
            // started.
            item.setName(et_name.getText().toString().trim());
            item.setEName(et_ename.getText().toString().trim());
            item.setUrlAddress(et_website.getText().toString().trim());
            item.setOffice(et_position.getText().toString().trim());
            item.setAddress(et_address.getText().toString().trim());
            item.setFirst(chk_frist.isChecked());
            item.setMobile(et_phone.getText().toString().trim());
            item.setEmail(et_email.getText().toString().trim());
            item.setIndustryCode(industry);
            asyncWork();
        }
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // The item as copied from the form by save is sent; action and params are not used.
        VCardCompanyResult result = VCardManager.getInstance().getWebService().saveCompanyToService(item);
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        VCardCompanyResult companyResult = (VCardCompanyResult) result;
        if(result!=null&&result.isSuccess()){
            // The item is replaced with the server's returned copy, and that copy is what the
            // caller receives.
            item = companyResult.getItem();
            Intent intent = new Intent();
            intent.putExtra(PARAME_KEY_ITEM,item);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else{
            // On failure the activity stays open so the user can retry.
            showAlert(getString(R.string.send_error));
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_save){
            save();
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        // Every top bar button saves; the key is ignored.
        save();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUERY_KEY_SELECT_INDUSTRY && resultCode == Activity.RESULT_OK){
            // This local Industry shadows the item field; only its code and display name are
            // taken.
            Industry item = (Industry)data.getSerializableExtra("selectItem");
            if(item!=null){
                industry = item.getCode();
                et_industry.setText(item.getShowName());
            }
        }
    }
}
