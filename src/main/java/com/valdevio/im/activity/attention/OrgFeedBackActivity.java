/*
 * Collects a feedback title and body for one organization and submits them. The top bar button
 * validates both fields, then the base class's asyncWork runs doInBackground, which sends the text
 * through ImOrganizationManager with the organization id from the intent. The screen closes only
 * when checkResult accepts the reply.
 */
package com.valdevio.im.activity.attention;

import android.os.Bundle;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.rj.framework.structs.ResultEx;

public class OrgFeedBackActivity extends ImActivityBase {

    public static final String PARAME_KEY_ORGID = "orgId";

    private EditText et_content;
    private EditText et_title;
    private String orgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_feed_back);
        init();
    }

    @Override
    public void init() {
        super.init();

        // getStringExtra yields null when the "orgId" extra is absent, and that null is passed on
        // to the service call.
        orgId = getIntent().getStringExtra(PARAME_KEY_ORGID);
        et_title = (EditText) findViewById(R.id.feedback_title);
        et_content = (EditText) findViewById(R.id.feedback_content);
    }

    @Override
    public void onTopbarBtnClick(int key) {
        if (checkData()) {
            asyncWork();
        }
    }

    /**
     * Checks the title first, so when both fields are empty only the title toast is shown.
     */
    private boolean checkData() {
        boolean valid = false;

        if (et_title.getText().toString().isEmpty()) {
            showToast(R.string.tips_feedback_title_empty);
        } else if (et_content.getText().toString().isEmpty()) {
            showToast(R.string.tips_feedback_content_empty);
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        String title = et_title.getText().toString();
        String content = et_content.getText().toString();

        ResultEx result = ImOrganizationManager.getInstance().feedbackToService(orgId, 0, title, content);
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // If the result does not pass, the screen stays open with the entered text.
        if (checkResult(result)) {
            finish();
        }
    }
}
