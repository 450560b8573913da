/*
 * Collects a payment amount and remark for an activity and submits them to the service. init
 * closes the screen when the activity id is missing. The top-bar button validates and parses the
 * amount into pay before starting the background submit. On success the screen sets RESULT_OK and
 * shows an alert whose button closes it.
 */
package com.valdevio.im.activity.organization;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.util.InputUtils;
import com.rj.framework.structs.ResultEx;

public class PayActivity extends ImActivityBase {

    /**
     * 参数：活动Id
     */
    public static final String PARAME_KEY_ACTIVITYID = "activityId";

    private EditText et_pay;
    private EditText et_remark;

    private String activityId;
    /**
     * Set only by checkData and read by doInBackground, so checkData must succeed before asyncWork
     * runs.
     */
    private double pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        init();
    }

    @Override
    public void init() {
        super.init();
        activityId = getIntent().getStringExtra(PARAME_KEY_ACTIVITYID);
        // A null or empty activity id closes the screen, since every payment needs it.
        if(activityId != null && !activityId.isEmpty()) {
            et_pay = (EditText) findViewById(R.id.et_pay);
            et_remark = (EditText) findViewById(R.id.et_pay_remark);
            InputUtils.setPricePoint(et_pay);
        } else {
            finish();
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        if(checkData()){
            asyncWork();
        }
    }

    /**
     * Returns true only when the text parses as a double, for example "12.5" gives pay 12.5. Empty
     * text and unparseable text each show their own toast and return false, leaving pay unchanged.
     */
    private boolean checkData() {
        boolean result = false;
        String payStr = et_pay.getText().toString();
        if(payStr.isEmpty()){
            showToast(R.string.tips_pay_input_empty);
        } else {
            try {
                pay = Double.parseDouble(payStr);
                result = true;
            } catch (NumberFormatException e){
                showToast(R.string.tips_pay_input_error);
            }
        }
        return result;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // Sends the parsed amount together with the remark text exactly as typed.
        ResultEx result = OrgActivityManager.getInstance().getWebService().activityPayToService(activityId, pay, et_remark.getText().toString());
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        if((result != null) && result.isSuccess()){
            // The OK result is set before the alert so the caller receives it when the alert's
            // button finishes the screen.
            setResult(ImActivityBase.RESULT_OK);
            showAlert(R.string.tips_pay_succeed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        }
    }
}
