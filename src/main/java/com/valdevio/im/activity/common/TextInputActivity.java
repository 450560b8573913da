/*
 * Shows a single text field, preset from launch extras with a toolbar title, starting text and
 * hint. When a toolbar button is pressed, it returns the trimmed text under RESULT_KEY_CONTENT.
 * When PARAME_KEY_CHECKDATA is true, checkData blocks empty input and shows a tip instead, taken
 * from PARAME_KEY_CHECKDATA_tips or a default string resource.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.EditActivityBase;

/**
 * @描述 文本输入Activity
 **/


public class TextInputActivity extends EditActivityBase {

    protected EditText et_content;
    protected boolean isCheckData = false;
    protected String checkDataTips = "";

    /**
     * RESULT_KEY_CONTENT and PARAME_KEY_CONTENT hold the same key string, so the starting text and
     * the returned text travel under the same extra name.
     */
    public static final String RESULT_KEY_CONTENT = "content";
    public static final String PARAME_KEY_TITLE = "title";
    public static final String PARAME_KEY_CONTENT = "content";
    public static final String PARAME_KEY_HINT = "hint";

    public static final String PARAME_KEY_CHECKDATA = "checkdata";
    public static final String PARAME_KEY_CHECKDATA_tips = "checkdatatips";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);
        init();
    }

    @Override
    public void init() {
        super.init();
        et_content = (EditText) findViewById(R.id.text_input_content);

        String title = getIntent().getStringExtra(PARAME_KEY_TITLE);
        String content = getIntent().getStringExtra(PARAME_KEY_CONTENT);
        String hint = getIntent().getStringExtra(PARAME_KEY_HINT);
        this.isCheckData = getIntent().getBooleanExtra(PARAME_KEY_CHECKDATA,false);
        if(this.isCheckData){
            // The tip is only resolved when checking is on; a missing or empty extra falls back to
            // the tips_input_empty string.
            this.checkDataTips = getIntent().getStringExtra(PARAME_KEY_CHECKDATA_tips);
            if(this.checkDataTips == null || this.checkDataTips.isEmpty()){
                this.checkDataTips = getString(R.string.tips_input_empty);
            }
        }
        tb_bopbar.setTitle(title);
        if(!TextUtils.isEmpty(content)){
            et_content.setText(content);
            // Puts the cursor after the preset text, for example at index 5 for "hello", so typing
            // continues at the end.
            et_content.setSelection(content.length());
        }
        if(hint != null && !hint.isEmpty()){
            et_content.setHint(hint);
        }
    }

    protected boolean checkData(){
        if(this.isCheckData){
            // The input is trimmed before the test, so "   " counts as empty and is rejected with
            // the tip.
            String input = this.et_content.getText().toString().trim();
            if(input.isEmpty() == true){
                showToast(checkDataTips);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onTopbarBtnClick(int key) {
        // The key is not inspected, so any topbar button submits; if the check fails the activity
        // stays open with its input.
        if(checkData()){
            String content = et_content.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra(RESULT_KEY_CONTENT,content);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
