/*
 * Wraps general services that use no local table: fetching the feedback settings and sending codes
 * to an account. It keeps the application context and builds request parameters that carry the
 * language string from resources. Both operations are Observables that run on the io scheduler and
 * deliver on the Android main thread. The feedback setting is served from the stored copy first
 * and then from the server.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.FeedbackSetting;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.valdevio.im.util.PreferenceUtils;
import com.rj.framework.structs.ResultEx;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommonServiceManager {
    private static CommonServiceManager instance = null;
    public static String CODETYPE_EMAIL = "email";
    public static String CODETYPE_MOBILE = "mobile";

    public static String SENDCODETYPE_REGISTER = "regist";
    public static String SENDCODETYPE_LOGIN = "login";
    public static String SENDCODETYPE_FINDPASSWORD = "findpassword";
    public static String SENDCODETYPE_CHECKONLY = "checkonly";
    public static String SENDCODETYPE_CHANGENUMBER = "changenumber";
    public static String SENDCODETYPE_NORMAL = "normal";

    public static CommonServiceManager getInstance() {
        if (instance == null)
            instance = new CommonServiceManager(AppManager.getContext());
        return instance;
    }

    protected Context m_context;

    protected ImApplication m_application;

    private CommonServiceManager(Context context) {
        m_context = context;
        // The application context must be an ImApplication, or this cast throws ClassCastException
        // on the first getInstance.
        m_application = (ImApplication) context.getApplicationContext();
    }

    /**
     * Returns a new map on each call, so callers can add their own keys without affecting other
     * callers.
     */
    public Map<String, String> getBaseParame() {
        Map<String, String> parames = new HashMap<>();
        parames.put("language", m_context.getString(R.string.language));
        return parames;
    }

    public CommonService getWebService() {
        return CommonService.getInstance();
    }

    /**
     * Emits zero, one or two values. The stored setting comes first if there is one, then the
     * server setting if the request returns one. The server setting is also written back to
     * preferences so the next call starts from it. The stream completes in every case, so no
     * emission means neither source had a setting.
     */
    public Observable<FeedbackSetting> getFeedbackSettingObservable() {
        return Observable.create(new Observable.OnSubscribe<FeedbackSetting>() {
            @Override
            public void call(Subscriber<? super FeedbackSetting> subscriber) {
                PreferenceUtils settingUtil = PreferenceUtils.getInstance();
                FeedbackSetting item = settingUtil.getFeedbackSetting();
                if (item != null) {
                    subscriber.onNext(item);
                }
                item = getWebService().getFeedbackSetting();
                if (item != null) {
                    settingUtil.setFeedbackSetting(item);
                    subscriber.onNext(item);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The service result is emitted as is, including null, so callers must check it.
     */
    public Observable<ResultEx> sendCodeObservable(final String account, final String codeType, final String type) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().sendCode(account, codeType, type);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
