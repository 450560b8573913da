/*
 * Shows one organization membership application and lets the current account agree to or reject
 * it. The screen first draws whatever member data arrived in the intent, then fetches the full
 * application on an IO thread and redraws on the main thread when it arrives. Agree and reject
 * each call the org web service off the main thread and, when a local record item was supplied,
 * write its new status through the record manager before the result reaches the UI. Outcomes go
 * back to the caller as RESULT_OK with the member and the record as extras, and error code 20000
 * marks the record as already handled in all three server calls.
 */
package com.valdevio.im.activity.organization.orgControl;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.dataFramework.manager.OrgzationRecordManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.dataFramework.model.OrgzationRecord;
import com.valdevio.im.dataFramework.model.queryResult.OrgMemberResult;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.widget.lineWidget.TextLineView;
import com.valdevio.im.widget.lineWidget.UserLineView;
import com.valdevio.im.widget.topBar.TopBarView;
import com.rj.framework.structs.ResultEx;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ApplyDetailActivity extends ImActivityWidthTopBase implements View.OnClickListener {

    /**
     * Intent extra keys. The list screen sends only orgId and keyId, and the result intent carries
     * item and recordItem.
     */
    public static final String PARAME_ORGID = "orgId";
    public static final String PARAME_KEYID = "keyId";
    public static final String PARAME_ITEM = "item";
    public static final String PARAME_RECORDITEM = "recordItem";

    private UserLineView ulv_user;
    private TextLineView tlv_company;
    private TextLineView tlv_email;
    private TextLineView tlv_mobile;
    private TextLineView tlv_job;
    private TextView et_message;


    /**
     * The application on screen. It is replaced by the server copy when loadItem succeeds with a
     * non-null item, and it is returned to the caller in the result intent.
     */
    private OrganizationMember item;
    /**
     * Optional local record for this application. When it is null, every local status update is
     * skipped and the result intent carries null for it.
     */
    private OrgzationRecord reocrdItem;
    /**
     * Holds only the load request, so that onDestroy can cancel its delivery.
     */
    private Subscription loadSubscription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_detail2);

        // The record item is read with a literal key that equals PARAME_RECORDITEM.
        item = (OrganizationMember) getIntent().getSerializableExtra(PARAME_ITEM);
        reocrdItem = (OrgzationRecord) getIntent().getSerializableExtra("recordItem");
        // Without a serialized member, a member holding only keyId and orgId is built so that
        // loadItem has the ids to query. Until the load returns, setupShow draws whatever that
        // member holds.
        if (item == null) {
            String keyId = getIntent().getStringExtra(PARAME_KEYID);
            String orgId = getIntent().getStringExtra(PARAME_ORGID);

            item = new OrganizationMember(keyId);
            item.setOrganizationID(orgId);
        }

        // The load starts before the first draw. Its result arrives later on the main thread and
        // calls setupShow again, and both draws read the same item field.
        loadItem(item.getKeyId(), item.getOrganizationID());

        setupShow();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing drops the pending main-thread callback, so a load that finishes after
        // destruction does not redraw views or open an alert. The IO work does not check for
        // unsubscription and still runs, including any record status write.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroy();
    }


    /**
     * Looks up the views and fills them from the current item. It runs once from onCreate and
     * again after each successful load, repeating the lookups every time.
     */
    private void setupShow() {
        ulv_user = (UserLineView) findViewById(R.id.ulv_user);
        tlv_company = (TextLineView) findViewById(R.id.org_apply_company);
        tlv_email = (TextLineView) findViewById(R.id.org_apply_email);
        tlv_mobile = (TextLineView) findViewById(R.id.org_apply_mobile);
        tlv_job = (TextLineView) findViewById(R.id.org_apply_job);
        et_message = (TextView) findViewById(R.id.org_apply_msg);

        tlv_company.setText(item.getCompany());
        tlv_email.setText(item.getEmail());
        tlv_mobile.setText(item.getMobile());
        et_message.setText(item.getMessage());
        tlv_job.setText(item.getCompanyPosition());

        // The user row gets an ImAccount that is marked empty and built only from the
        // application's user id and name plus one head URL. That URL is reused for all three head
        // sizes.
        ImAccount user = new ImAccount(item.getUserId());
        user.setEmpty(true);
        user.setHeadUrl(item.getHeadUrl());
        user.setHead150(item.getHeadUrl());
        user.setHead360(item.getHeadUrl());
        user.setName(item.getName());
        ulv_user.setUser(user);

    }

    @Override
    protected void setupTopar(TopBarView topBar) {
        topBar.setTitle(R.string.title_activity_organization_apply);
        topBar.setShowMenu(false);
    }

    /**
     * Dispatches the reject and agree buttons. Any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reject:
                reject();
                break;
            case R.id.btn_agree:
                agree();
        }
    }

    /**
     * Agrees to the application as the current account, passing empty strings for the last two
     * service arguments.
     */
    private void agree() {
        showProgress(true);
        Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {


                ResultEx result = OrgControlService.getInstance().agreeApply(item.getOrganizationID(), getImApplication().getCurrentAccountId(), item.getKeyId(), "", "");

                // A successful agree sets the record status to STATUS_PASS and error code 20000
                // sets it to STATUS_HANDLED. Any other failure, or a null result, leaves the record
                // unchanged.
                if (reocrdItem != null && result != null && result.isSuccess()) {
                    reocrdItem.setStatus(OrgzationRecord.STATUS_PASS);
                    OrgzationRecordManager.getInstance().updateStatus(reocrdItem.getKeyId(), reocrdItem.getStatus(), true);
                } else if (reocrdItem != null && result != null && result.getErrorCode() == 20000) {
                    reocrdItem.setStatus(OrgzationRecord.STATUS_HANDLED);
                    OrgzationRecordManager.getInstance().updateStatus(reocrdItem.getKeyId(), reocrdItem.getStatus(), true);
                }

                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(ResultEx resultEx) {

                        showProgress(false);
                        // On error code 20000 the caller still gets RESULT_OK with the record at
                        // STATUS_HANDLED, but this screen is not finished here.
                        if (resultEx != null && resultEx.getErrorCode() == 20000) {
                            Intent intent = new Intent();
                            intent.putExtra(ApplyDetailActivity.PARAME_ITEM, item);
                            intent.putExtra(ApplyDetailActivity.PARAME_RECORDITEM, reocrdItem);
                            setResult(RESULT_OK, intent);
                        } else if (checkResult(resultEx)) {
                            Intent intent = new Intent();
                            intent.putExtra(ApplyDetailActivity.PARAME_ITEM, item);
                            intent.putExtra(ApplyDetailActivity.PARAME_RECORDITEM, reocrdItem);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * Mirrors agree(), but a successful refusal sets STATUS_REJECT. Error code 20000 is not
     * special-cased on the main thread, so it goes through checkResult like any other failure.
     */
    private void reject() {
        showProgress(true);
        Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {

                ResultEx result = OrgControlService.getInstance().refuseApply(item.getOrganizationID(), getImApplication().getCurrentAccountId(), item.getKeyId());
                if (reocrdItem != null && result != null && result.isSuccess()) {
                    reocrdItem.setStatus(OrgzationRecord.STATUS_REJECT);
                    OrgzationRecordManager.getInstance().updateStatus(reocrdItem.getKeyId(), reocrdItem.getStatus(), true);
                } else if (reocrdItem != null && result != null && result.getErrorCode() == 20000) {
                    reocrdItem.setStatus(OrgzationRecord.STATUS_HANDLED);
                    OrgzationRecordManager.getInstance().updateStatus(reocrdItem.getKeyId(), reocrdItem.getStatus(), true);
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(ResultEx resultEx) {

                        showProgress(false);
                        if (checkResult(resultEx)) {
                            Intent intent = new Intent();
                            intent.putExtra(ApplyDetailActivity.PARAME_ITEM, item);
                            intent.putExtra(ApplyDetailActivity.PARAME_RECORDITEM, reocrdItem);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });


    }


    /**
     * Fetches the full application for keyId in orgId. Error code 20000 also marks the record
     * STATUS_HANDLED and shows an alert that closes this screen on dismissal.
     */
    private void loadItem(final String keyId, final String orgId) {

        showProgress(true);
        loadSubscription = Observable.create(new Observable.OnSubscribe<OrgMemberResult>() {
            @Override
            public void call(Subscriber<? super OrgMemberResult> subscriber) {

                OrgMemberResult result = OrgControlService.getInstance().getApplyRecord(getImApplication().getCurrentAccountId(), orgId, keyId);
                // The handled status is written on the IO thread before the alert appears, so the
                // local record is already updated when the user sees the message.
                if (reocrdItem != null && result != null && result.getErrorCode() == 20000) {
                    reocrdItem.setStatus(OrgzationRecord.STATUS_HANDLED);
                    OrgzationRecordManager.getInstance().updateStatus(reocrdItem.getKeyId(), reocrdItem.getStatus(), true);
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OrgMemberResult>() {
                    @Override
                    public void call(OrgMemberResult resultEx) {

                        showProgress(false);

                        // A null result gets the generic send_error alert, and the screen stays
                        // open.
                        if (resultEx == null)
                            showAlert(R.string.send_error);
                        else if (!resultEx.isSuccess()) {
                            // Error code 1 only shows a no-network toast. Other failures prefer
                            // the server message and fall back to send_error: for example, code
                            // 500 with message "x" alerts "x", while the same code with an empty
                            // message alerts send_error.
                            if (resultEx.getErrorCode() == 1) {
                                showToast(R.string.tips_no_network);
                            } else if (resultEx.getErrorCode() == 20000) {
                                String tips = null;
                                if (TextUtils.isEmpty(resultEx.getMsg())) {
                                    tips = getString(R.string.send_error);
                                } else {
                                    tips = resultEx.getMsg();
                                }
                                // This is the only path in loadItem that finishes the screen, and
                                // it sets no result. The caller therefore gets RESULT_CANCELED,
                                // and the list screen keeps the entry.
                                showMustAlert(tips, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                            } else if (resultEx.getMsg() != null && !resultEx.getMsg().isEmpty()) {
                                showAlert(resultEx.getMsg());
                            } else {
                                showAlert(R.string.send_error);
                            }
                        } else {
                            // A success without an item keeps the data from the intent on screen.
                            if (resultEx.getItem() != null) {
                                item = resultEx.getItem();
                                setupShow();
                            }
                        }
                    }
                });
    }
}
