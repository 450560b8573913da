/*
 * Edits one company card and saves it to the server. init() reads a VCardCompany from the
 * PARAME_KEY_ITEM extra, or starts a new empty one, and setupShow() copies it into the form.
 * Saving (from the save button id or any top-bar button) runs checkData(), writes the form back
 * into item, and calls asyncWork(). doInBackground() uploads item. onPostExecute() replaces item
 * with the server's copy and returns it to the caller under the same key with RESULT_OK.
 */
package com.valdevio.im.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCardCompany;
import com.valdevio.im.dataFramework.model.queryResult.VCardCompanyResult;
import com.valdevio.im.util.InputUtils;
import com.rj.framework.structs.ResultEx;

/**
 * 公司VCard编辑
 */
public class CompanyActivity extends ImActivityBase implements View.OnClickListener {

    /**
     * 参数key：最新的VCardCompany实体。
     */
    public final static String PARAME_KEY_ITEM = "item";
    /**
     * 具体的VCardCompany实体
     */
    private VCardCompany item;

    /**
     * 公司名称输入控件
     */
    private EditText et_name;
    /**
     * 网址输入控件
     */
    private EditText et_website;
    /**
     * 职位输入控件
     */
    private EditText et_position;
    /**
     * 认证状态显示控件
     */
    private TextView tv_attestation;
    /**
     * 地址输入控件
     */
    private EditText et_address;
    /**
     * 固定电话输入控件
     */
    private EditText et_phone;
    /**
     * 公司邮箱输入控件
     */
    private EditText et_email;
    /**
     * 设置成第一公司
     */
    private CheckBox chk_frist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        init();
    }

    @Override
    public void init() {
        super.init();

        // With no extra, a blank VCardCompany is created, so the screen adds a new company instead
        // of editing one.
        item = (VCardCompany) getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        if (item == null) {
            item = new VCardCompany();
        }

        et_name = (EditText) findViewById(R.id.mysetting_company_name);
        et_position = (EditText) findViewById(R.id.mysetting_company_position);
        et_website = (EditText) findViewById(R.id.mysetting_company_website);
        tv_attestation = (TextView) findViewById(R.id.mysetting_company_attestation);
        et_address = (EditText) findViewById(R.id.mysetting_company_address);
        chk_frist = (CheckBox) findViewById(R.id.mysetting_company_isfrist);
        et_phone = (EditText) findViewById(R.id.mysetting_company_phone);
        et_email = (EditText) findViewById(R.id.mysetting_company_email);

        setupShow();
    }

    /**
     * 初始化控件显示
     */
    public void setupShow() {
        et_name.setText(item.getName());
        et_position.setText(item.getOffice());
        et_website.setText(item.getUrlAddress());
        chk_frist.setChecked(item.checkFirst());
        et_address.setText(item.getAddress());
        et_phone.setText(item.getMobile());
        et_email.setText(item.getEmail());
        // The attestation flag is only displayed as yes or no and is never written back by save().
        if (item.checkIsTrue()) {
            tv_attestation.setText(R.string.boolean_true);
        } else {
            tv_attestation.setText(R.string.boolean_false);
        }
    }

    /**
     * 检查输入数据
     * @return true 成功
     *         false 失败
     */
    private boolean checkData() {
        boolean result = false;
        // Name and position are required, and name is checked first. If both are empty, only the
        // name toast is shown.
        if (et_name.getText().toString().isEmpty()) {
            showToast(getString(R.string.tips_mysetting_company_name_empty));
            return result;
        } else if (et_position.getText().toString().isEmpty()) {
            showToast(getString(R.string.tips_mysetting_company_position_empty));
            return result;
        }

        String value = et_phone.getText().toString();
        if (!value.isEmpty()) {
            //验证 暂不做验证
        }

        value = et_email.getText().toString();
        if (!value.isEmpty() && !InputUtils.isEmail(value)) {
            showToast(R.string.tips_email_error);
            return result;
        }

        result = true;
        return result;
    }

    /**
     * 保存，把搜集到的数据保存到远端。
     */
    private void save() {
        if (checkData()) {
            // Fields are written into item only after checkData() succeeds, so a failed check
            // leaves item as loaded. The attestation state is not touched.
            item.setName(et_name.getText().toString());
            item.setUrlAddress(et_website.getText().toString());
            item.setOffice(et_position.getText().toString());
            item.setAddress(et_address.getText().toString());
            item.setFirst(chk_frist.isChecked());

            item.setMobile(et_phone.getText().toString());
            item.setEmail(et_email.getText().toString());

            asyncWork();
        }
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        VCardCompanyResult result = VCardManager.getInstance().getWebService().saveCompanyToService(item);
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // Casting a null result is allowed in Java. The null test on the next line decides before
        // companyResult is used.
        VCardCompanyResult companyResult = (VCardCompanyResult)result;
        if (result == null || !result.isSuccess()) {
            showAlert(getString(R.string.send_error));
        } else {
            // The server's returned item replaces the local one, so the caller gets whatever the
            // server stored, such as a newly assigned key.
            item = companyResult.getItem();
            Intent intent = new Intent();
            intent.putExtra(PARAME_KEY_ITEM,item);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the view with id btn_save triggers a save. Other clicks are ignored.
        if (v.getId() == R.id.btn_save) {
            save();
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        // Every top-bar button key saves, whatever the key value.
        save();
    }
}
