/*
 * Edits one contact card (an email or a mobile number) and saves it to the server. init() loads
 * the VCardContact from the "item" extra, or a new one, and fills the form. A top-bar button
 * toggles the contact type between "email" and "mobile". save() requires non-empty content, copies
 * the form into item and calls asyncWork(). doInBackground() uploads item. onPostExecute() returns
 * the server's copy under "item" with RESULT_OK.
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
import com.valdevio.im.dataFramework.model.VCardContact;
import com.valdevio.im.dataFramework.model.queryResult.VCardContactResult;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.rj.framework.structs.ResultEx;

/**
 * 联系方式的VCard的编辑页面
 */
public class ContactActivity extends ImActivityBase {

    private TopBarBtnItem tbi_type;
    /**
     * 具体的VCardContact实例
     */
    private VCardContact item;

    /**
     * 内容输入控件
     */
    private EditText et_content;
    /**
     * 设置成第一联系方式
     */
    private CheckBox chk_frist;
    /**
     * 设置成隐私
     */
    private CheckBox chk_privacy;
    /**
     * 内容输入的标题显示控件
     */
    private TextView tv_typeTitle;
    /**
     * 保存按钮
     */
    private View btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        init();
    }

    @Override
    public void init() {
        super.init();

        // Key 1 identifies the type toggle. Its label is set below, once the item is known.
        tbi_type = new TopBarBtnItem(1,"");
        tb_bopbar.addRightBtn(tbi_type);

        tv_typeTitle = (TextView) findViewById(R.id.mysetting_contact_type_title);
        et_content = (EditText) findViewById(R.id.mysetting_contact_content);
        chk_frist = (CheckBox) findViewById(R.id.mysetting_contact_isfrist);
        chk_privacy = (CheckBox) findViewById(R.id.mysetting_contact_privacy);

        btn_save = findViewById(R.id.btn_save);

        item = (VCardContact) getIntent().getSerializableExtra("item");
        if (item == null) {
            item = new VCardContact();
        }

        // Any type other than "email", including null on a new contact, is shown as mobile. The
        // button label names the other type, the one a tap switches to.
        if ("email".equals(item.getContactType())) {
            tv_typeTitle.setText(R.string.title_mysetting_contact_email);
            tbi_type.setText(getString(R.string.register_topbar_btn_mobile));
        } else {
            tv_typeTitle.setText(R.string.title_mysetting_contact_mobile);
            tbi_type.setText(getString(R.string.register_topbar_btn_email));
        }

        et_content.setText(item.getContact());
        chk_frist.setChecked(item.checkIsFrist());
        chk_privacy.setChecked(item.isPrivacy());

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

    }

    @Override
    public void onTopbarBtnClick(int key) {
        // Switching updates item's type right away, so the chosen type is saved even when nothing
        // else changes.
        if ("email".equals(item.getContactType())) {
            item.setContactType("mobile");
            tv_typeTitle.setText(R.string.title_mysetting_contact_mobile);
            tbi_type.setText(getString(R.string.register_topbar_btn_email));
        } else {
            item.setContactType("email");
            tv_typeTitle.setText(R.string.title_mysetting_contact_email);
            tbi_type.setText(getString(R.string.register_topbar_btn_mobile));
        }
    }

    /**
     * 保存输入数据
     */
    private void save() {
        String content = et_content.getText().toString();
        // Only emptiness is checked. The content is not checked against the chosen type, so either
        // type accepts any text.
        if (content.isEmpty()) {
            showToast(getString(R.string.tips_mysetting_contact_content_empty));
            return;
        }
        item.setContact(content);
        item.setIsFirst(chk_frist.isChecked());
        item.setPrivacy(chk_privacy.isChecked());

        asyncWork();
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        VCardContactResult result = VCardManager.getInstance().getWebService().saveContactToService(item);
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        VCardContactResult contactResult = (VCardContactResult)result;
        // The result is returned only when checkResult() accepts it. Otherwise the screen stays
        // open with item unchanged.
        if (checkResult(result)) {
            // The server's copy replaces the local item before it is passed back to
            // ContactManagerActivity.
            item = contactResult.getItem();
            Intent intent = new Intent();
            intent.putExtra("item",item);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
