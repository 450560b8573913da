/*
 * Shows the current account's login details for an organization, whose id arrives as the orgId
 * intent extra. onCreate binds the three text views and then calls loadData. loadData fetches the
 * login info on an IO thread and delivers it on the main thread. When the info is non-null it is
 * stored in info and setupShow writes it into the views.
 */
package com.valdevio.im.activity.organization.orgControl;

import android.os.Bundle;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.dataFramework.model.OrgControlLoginInfo;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.widget.topBar.TopBarView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 登录信息
 */
public class LoginInfoActivity extends ImActivityWidthTopBase {

    public static final String PARAME_ORGID="orgId";

    private TextView tv_checkCode;
    private TextView tv_url;
    private TextView tv_account;

    private OrgControlLoginInfo info;
    private String orgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_control_logininfo);

        orgId=getIntent().getStringExtra(PARAME_ORGID);
        tv_checkCode=(TextView)findViewById(R.id.org_control_checkcode);
        tv_url=(TextView)findViewById(R.id.org_control_loginurl);
        tv_account=(TextView)findViewById(R.id.org_control_account);

        loadData();
    }

    @Override
    protected void setupTopar(TopBarView topBar) {
        topBar.setTitle(R.string.titel_activity_logininfo);
        topBar.setShowMenu(false);

    }

    private void setupShow(){
        // Appends the check code to whatever text the view already holds, so any label text from
        // the layout stays in front of the code.
        tv_checkCode.setText(tv_checkCode.getText()+info.getCheckCode());
        tv_url.setText(info.getLoginUrl());
        // The account shown comes from the application's current login, not from the fetched info.
        tv_account.setText(getImApplication().getLoginAccount());
    }

    private void loadData(){
        showProgress(true);
        Observable.create(new Observable.OnSubscribe<OrgControlLoginInfo>() {
            @Override
            public void call(Subscriber<? super OrgControlLoginInfo> subscriber) {
                OrgControlLoginInfo info= OrgControlService.getInstance().getLoginInfo(orgId, getImApplication().getCurrentAccountId());
                subscriber.onNext(info);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<OrgControlLoginInfo>() {
            @Override
            public void call(OrgControlLoginInfo orgControlLoginInfo) {
                // The progress indicator is hidden even when nothing comes back; a null result
                // leaves all three views as the layout set them.
                showProgress(false);
                if (orgControlLoginInfo!=null){
                    info=orgControlLoginInfo;
                    setupShow();
                }
            }
        });
    }
}
