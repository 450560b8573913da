/*
 * Collects a donation amount and a remark for the id passed in the activityId extra, then submits
 * them. The top bar button runs checkData, which stores the parsed amount in pay. Only when the
 * check passes is asyncWork started, and doInBackground sends activityId, pay and the remark text
 * to OrgActivityManager.addDonation. On success, onPostExecute shows an alert whose button closes
 * the screen.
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

public class DonationActivity extends ImActivityBase {
    public static final String PARAME_KEY_ACTIVITYID = "activityId";

    private String activityId;
    private EditText et_pay;
    private double pay;
    private EditText et_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_donation);
        init();
    }

    @Override
    public void init() {
        super.init();

        this.activityId = getIntent().getStringExtra(PARAME_KEY_ACTIVITYID);
        // Without an id there is nothing to donate to, so the screen closes before any view is
        // looked up; the return keeps the rest of init from running.
        if (this.activityId == null || this.activityId.isEmpty()) {
            this.finish();
            return;
        }

        this.et_pay = (EditText)findViewById(R.id.et_pay);
        this.et_remark = (EditText)findViewById(R.id.et_pay_remark);

        InputUtils.setPricePoint(this.et_pay);
    }

    @Override
    public void onTopbarBtnClick(int key) {
        if (checkData()) {
            this.asyncWork();
        }
    }

    /**
     * Returns true only for a number of at least 1. An empty field shows the empty toast, "0.5"
     * shows the value error toast, "abc" fails parseDouble and shows the input error toast, and
     * "25" sets pay to 25.0 and passes.
     */
    private boolean checkData() {
        String strPay = this.et_pay.getText().toString();
        if (strPay.isEmpty()) {
            this.showToast(R.string.tips_pay_input_empty);
        }
        else {
            try {
                this.pay = Double.parseDouble(strPay);

                if (this.pay < 1) {
                    this.showToast(R.string.tips_pay_input_value_error);
                }
                else {
                    return true;
                }
            }
            catch (NumberFormatException ex) {
                this.showToast(R.string.tips_pay_input_error);
            }
        }

        return false;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx rev = OrgActivityManager.getInstance().addDonation(this.activityId, this.pay, this.et_remark.getText().toString());
        return rev;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        // A null or failed result leaves the screen open, and this method shows no alert.
        if (result != null && result.isSuccess()) {
            this.showAlert(R.string.tips_pay_succeed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DonationActivity.this.finish();
                }
            });
        }
    }
}
