/*
 * Lets the current user apply to join the organization given by the orgid extra. The contact
 * fields are filled from the user's VCard, which arrives through an Rx subscription that onDestroy
 * cancels. An empty message box is given a default text naming the user. Sending, from the top bar
 * button or a click, first requires a mobile number or an email. All fields are then submitted in
 * a background ACTION_SEND task, and the screen closes after the success alert.
 */
package com.valdevio.im.activity.organization;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.widget.lineWidget.TextLineView;
import com.valdevio.im.widget.lineWidget.UserLineView;
import com.valdevio.im.widget.topBar.TopBarView;
import com.rj.framework.structs.ResultEx;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 申请加入组织
 */
public class OrganizationApplyActivity extends ImActivityWidthTopBase implements View.OnClickListener {
    public static final String PARAME_KEY_ORGID = "orgid";
    private static final int ACTION_LOAD = 0;
    private static final int ACTION_SEND = 1;

    private UserLineView ulv_user;
    private TextLineView tlv_company;
    private TextLineView tlv_email;
    private TextLineView tlv_mobile;
    private TextLineView tlv_job;
    private EditText et_message;

    private ImAccount user;
    private String orgId;
    private VCard vCard;
    private Subscription vcardSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_apply2);
        initData();
    }

    @Override
    protected void setupTopar(TopBarView tb_bopbar) {
        super.setupTopar(tb_bopbar);
        tb_bopbar.setTitle(R.string.title_activity_organization_apply);
    }

    public void initData() {
        orgId = getIntent().getStringExtra(PARAME_KEY_ORGID);
        // With no organization id there is nothing to apply to, so the screen closes before any
        // view is bound or any load starts.
        if (orgId == null) {
            finish();
            return;
        }

        ulv_user = (UserLineView) findViewById(R.id.ulv_user);
        tlv_company = (TextLineView) findViewById(R.id.org_apply_company);
        tlv_email = (TextLineView) findViewById(R.id.org_apply_email);
        tlv_mobile = (TextLineView) findViewById(R.id.org_apply_mobile);
        tlv_job = (TextLineView) findViewById(R.id.org_apply_job);
        et_message = (EditText) findViewById(R.id.org_apply_msg);

        user = getImApplication().getCurrentAccount();

        // Drawn at once with blank card fields, then drawn again by the subscription when the
        // VCard arrives.
        setupShow();
        loadData();
    }

    private void loadData() {
        showProgress(true);
        // The progress indicator is hidden only when the observable emits. The subscription is
        // kept so onDestroy can stop delivery to a finished screen.
        vcardSubscription = VCardManager.getInstance().getVcardObservable(user.getKeyId(), false).subscribe(new Action1<VCard>() {
            @Override
            public void call(VCard vcard) {
                showProgress(false);
                vCard = vcard;
                setupShow();
            }
        });
    }

    private void setupShow() {
        ulv_user.setUser(user);
        // A missing card or missing card info blanks all four fields, replacing anything already
        // in them.
        if (vCard != null && vCard.getCardInfo() != null) {
            tlv_company.setText(vCard.getCardInfo().getCompanyName());
            tlv_job.setText(vCard.getCardInfo().getJob());
            tlv_email.setText(vCard.getCardInfo().getEmail());
            tlv_mobile.setText(vCard.getCardInfo().getMobile());
        } else {
            tlv_company.setText("");
            tlv_job.setText("");
            tlv_email.setText("");
            tlv_mobile.setText("");
        }

        // Only an empty message is replaced, so the second setupShow call keeps whatever the user
        // has typed.
        if (et_message.getText().toString().isEmpty()) {
            et_message.setText(getString(R.string.tips_friend_add_default_msg, user.getShowName()));
        }
    }

    private boolean checkData() {
        // Company and job may be empty; at least one of mobile and email must be filled before
        // sending.
        if (tlv_mobile.getText().toString().isEmpty() && tlv_email.getText().toString().isEmpty()) {
            showAlert(R.string.tips_org_apple_mobile_email_error);
            return false;
        }
        return true;
    }

    private void save() {
        if (checkData()) {
            asyncWork(ACTION_SEND);
        }
    }

    @Override
    public void onTopbarBtnClick(int code) {
        // Top bar codes other than 1000 are ignored.
        if (code == 1000) {
            save();
        }
    }

    @Override
    protected ResultEx doInBackground(int taskId, Object... params) {
        ResultEx result = null;
        if (taskId == ACTION_SEND) {
            ImAccount account = getImApplication().getCurrentAccount();
            // The applicant name comes from the current account at send time, not from a view.
            String name = account.getShowName();
            String mobile = tlv_mobile.getText().toString();
            String email = tlv_email.getText().toString();
            String company = tlv_company.getText().toString();
            String job = tlv_job.getText().toString();
            String message = et_message.getText().toString();
            result = ImOrganizationManager.getInstance().applyOrganizationToService(name, company, email, mobile, message, job, orgId);
        } else {
            //从本地获取
            vCard = VCardManager.getInstance().getVcard(user.getKeyId());
            if (vCard != null) {
                result = new ResultEx();
                result.setSuccess(true);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(int taskId, ResultEx resultEx) {
        super.onPostExecute(taskId, resultEx);
        if (taskId == ACTION_SEND) {
            // On success, the screen closes only after the user dismisses the alert.
            if (checkResult(resultEx)) {
                showAlert(R.string.tips_org_apple_succeed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        } else {
            if (resultEx != null && resultEx.isSuccess()) {
                setupShow();
            }
        }
    }

    @Override
    public void onClick(View view) {
        save();
    }

    @Override
    protected void onDestroy() {
        // The field is still null when initData returned early for a missing orgid, so it is
        // checked before unsubscribing.
        if (vcardSubscription != null) {
            vcardSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
