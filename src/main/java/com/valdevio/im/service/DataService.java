/*
 * Keeps the logged-in account's data in step with the server in the background and posts
 * status-bar notifications. On creation and on every network reconnect, startLoader schedules
 * Timer tasks when the user is logged in: a periodic data refresh, a settings upload, a one-shot
 * reference-data version check and an app update check. It also starts a login-and-settings load
 * that stays done once it succeeds. Network loss, the logout broadcasts and onDestroy cancel the
 * timers. A BroadcastReceiver turns app broadcasts into notifications, logouts or refreshes on a
 * small thread pool. Both notification methods share one notification ID and one timestamp that
 * limits sound and vibration.
 */
package com.valdevio.im.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.dataFramework.manager.ADManager;
import com.valdevio.im.dataFramework.manager.AppMsgManager;
import com.valdevio.im.dataFramework.manager.AttentionManager;
import com.valdevio.im.dataFramework.manager.CityManager;
import com.valdevio.im.dataFramework.manager.HotNewsManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.manager.PostManager;
import com.valdevio.im.dataFramework.manager.ProductTypeManager;
import com.valdevio.im.dataFramework.manager.ProfessionLabelManager;
import com.valdevio.im.dataFramework.manager.ProfessionManager;
import com.valdevio.im.dataFramework.manager.SettingManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.AccountSetting;
import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.AppVersion;
import com.valdevio.im.dataFramework.model.DataVersion;
import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dataFramework.model.NewPostMessage;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.model.list.AppMsgList;
import com.valdevio.im.dataFramework.model.list.SettingItemList;
import com.valdevio.im.dataFramework.model.queryResult.LoginResult;
import com.valdevio.im.dataFramework.model.queryResult.SettingResult;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.valdevio.im.util.AppUpdateUtil;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.EmoticonUtil;
import com.valdevio.im.util.IntentUtils;
import com.valdevio.im.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valdevio.im.util.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataService extends ServiceBase {


    //接口异步加载过程
    public final static int LOADING_STATE_NONE = 0;		//未加载
    public final static int LOADING_STATE_LOADING = 1;	//加载中
    public final static int LOADING_STATE_LOADED = 2;	//已加载


    /**
     * Decoded from resources on first use by the getters below and then reused as the fallback
     * large icon for every later notification.
     */
    private Bitmap default_user_icon = null;
    private Bitmap default_group_icon = null;

    private boolean settingLoaded = false;
    private int settingLoadedState = LOADING_STATE_NONE;



    /**
     * Handler bound to the thread that creates the service; its handleMessage adds nothing to the
     * default handling.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 联系人管理类
     */
    private ImAccountManager accountManager;
    @Override
    public void onCreate() {
        // ServiceBase.onCreate must run first: it sets the connectivity flag that startLoader and
        // loadSetting read below.
        super.onCreate();

        // Pool of five threads that runs the organization-activity refresh requested by broadcast;
        // onDestroy shuts it down.
        executorService = Executors.newFixedThreadPool(5);

        accountManager = ImAccountManager.getInstance();

        // Each action listed here must also have a case in msgReceiver.onReceive, or it is
        // received and ignored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valdevio.im.INTENT_SESSION_ACTION");
        intentFilter.addAction("com.valdevio.im.INTENT_IM_RECIVE");
        intentFilter.addAction("com.valdevio.im.INTENT_LOGOUT");
        intentFilter.addAction("com.valdevio.im.INTENT_KICKEDOFF");
        intentFilter.addAction("com.valdevio.im.INTENT_INVALIDPROXY");
        intentFilter.addAction("com.valdevio.im.INTENT_MYORG_ACTIVITY_ABOUNT_DATA_CHANGE");
        intentFilter.addAction("com.intavlley.im.new_appversion");
        // Priority only matters for ordered broadcasts, where the new-version case calls
        // abortBroadcast so lower-priority receivers do not get it.
        intentFilter.setPriority(0);
        BroadcastHelper.registerReceiver(this, msgReceiver, intentFilter);

        // Runs once here and again from onWebConnected; the start methods skip any timer that
        // already exists, so the repeat call does not create duplicate timers.
        startLoader();

    }

    /**
     * Decodes the bitmap on the first call and returns the cached one after that;
     * getGroupDefaultIcon works the same way for groups.
     */
    public Bitmap getUserDefaultIcon() {
        if (default_user_icon == null) {
            default_user_icon = BitmapFactory.decodeResource(getResources(), R.drawable.default_user);
        }
        return default_user_icon;
    }

    public Bitmap getGroupDefaultIcon() {
        if (default_group_icon == null) {
            default_group_icon = BitmapFactory.decodeResource(getResources(), R.drawable.default_group);
        }
        return default_group_icon;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Passes START_STICKY in place of the incoming flags and returns whatever the base Service
        // implementation returns.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    /**
     * load setting
     */
    public void loadSetting() {
        // The state is moved to LOADING before the work is queued, so a second call made while the
        // first is pending or running does nothing. With no network the call does nothing and the
        // state stays NONE, so a later startLoader can retry.
        if (settingLoadedState == LOADING_STATE_NONE && isWebConnected()) {
            settingLoadedState = LOADING_STATE_LOADING;
            getImApplication().runOnNoUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                    // Re-checked on the worker thread, so the work goes ahead only while the state
                    // set by the caller still holds.
                    if (settingLoadedState == LOADING_STATE_LOADING) {
                        // When the application already reports a checked login, or the network has
                        // dropped, nothing is done and the finally block resets the state to NONE.
                        if (isWebConnected() && !getImApplication().isCheckLogined()) {
                            String account = getImApplication().getLoginAccount();
                            String pwd = getImApplication().getLoginPassword();
                            LoginResult res = ImAccountManager.getInstance().getWebService().login(account, pwd, 0);
                            if (res != null && res.isSuccess()) {
                                // LOADED is set before the settings and vCard requests, so if
                                // either throws, the finally block leaves it as LOADED and these
                                // loads are not retried.
                                settingLoadedState = LOADING_STATE_LOADED;
                                getImApplication().setCurrentAccount(res.getItem());

                                //加载配置信息
                                SettingManager settingManager = SettingManager.getInstance();
                                SettingItemList list = settingManager.getWebService().loadSettingFromService();
                                // A null or empty list from the server leaves the settings already
                                // stored untouched.
                                if (list != null) {
                                    if (list != null && list.size() > 0) {
                                        settingManager.saveList(list);
                                    }
                                }

                                VCard vcard = VCardManager.getInstance().getWebService().getVCardFromService(getImApplication().getCurrentAccountId());
                                // Only a vCard that is present and not marked empty is saved, so a
                                // failed fetch does not overwrite the stored card.
                                if (vcard != null && !vcard.isEmptyItem()) {
                                    VCardManager.getInstance().saveVCard(vcard, true);
                                }
                            } else if (res != null && !res.isSuccess()) {
                                //登录出错了,需要重新登录
                                //不管是否已经登录，直接切换到登录界面
                                logout(IntentUtils.LOGOUT_TYPE_ERROR);
                            } else {
                                // A null result is treated as a transport failure: the state goes
                                // back to NONE so the next startLoader tries again. A failed login
                                // instead logs out above, and the finally block then resets
                                // LOADING to NONE.
                                settingLoadedState = LOADING_STATE_NONE;
                            }
                        }
                    }
                    } finally {
                        // Covers early exits and exceptions: any attempt that did not reach LOADED
                        // returns to NONE, so a later call can start over.
                        if (settingLoadedState == LOADING_STATE_LOADING) {
                            settingLoadedState = LOADING_STATE_NONE;
                        }
                    }
                }
            });
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    protected void onWebDisconnected() {
        // Timers are cancelled and set to null, so onWebConnected can create fresh ones with the
        // same start methods.
        stopTimers();
    }

    @Override
    protected void onWebConnected() {
        startLoader();

    }

    protected void startLoader(){
        // The work is queued through the application's runAfterInitData rather than run directly.
        // Timers start only for a logged-in user, while loadSetting is tried whenever the network
        // is up.
        getImApplication().runAfterInitData(new Runnable() {
            @Override
            public void run() {
                if(isWebConnected()) {
                    if(getImApplication().isLogined()) {
                        startDataTimer();
                        startUploadTimer();
                        startLongTimer();
                        startAppUpdateTimer();
                    }
                    loadSetting();
                }
            }
        });
    }

    /**
     * Fetches the system service on the first call and caches it in a field.
     */
    private NotificationManager getNotificationManager(){
        if(notificationManager==null){
            notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return  notificationManager;
    }

    /**
     * Loads the session's image and posts the notification from each loader callback.
     * onLoadingStarted posts it without a loaded icon, and onLoadingComplete posts it again with
     * the bitmap. Because both use the same notification ID, the later one replaces the earlier
     * one. Because the second post usually falls inside the 3000 ms window below, sound and
     * vibration play once. For example, a start at 0 ms and a completion at 200 ms give a silent
     * second post.
     */
    public void sendNotification(final ImSession session ){
        ImageLoader.getInstance().loadImage(session.getUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                sendNotification(session,null);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                sendNotification(session,null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                sendNotification(session,loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                sendNotification(session,null);
            }
        });
    }

    public void sendNotification(ImSession session,Bitmap icon){
        // Nothing is posted once the application reports logged out, even if a broadcast for a
        // session is still being handled.
        if (getImApplication().isLogined()) {
            NotificationManager nm = getNotificationManager();
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("n_action", session.getType());
            i.putExtra("n_action_account_id", session.getAccountId());
            i.putExtra("n_session", session);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
            // replaced by the latest session's. Tapping an older notification opens the newest
            // session.
            PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            // Fallback order for the large icon: the loaded image, then the session's own resource
            // when its ID is positive, then the cached group or user default chosen by account
            // type.
            if(icon == null){
                if(session.getIconRes() > 0){
                    icon = BitmapFactory.decodeResource(getResources(),session.getIconRes());
                } else{
                    if(session.getAccountType() == ImSession.ACCOUNTTYPE_GROUP) {
                        icon = getGroupDefaultIcon();
                    } else {
                        icon = getUserDefaultIcon();
                    }
                }
            }

            AccountSetting setting = getImApplication().getCurrentAccount().getSetting();
            //建立通知(Notification),状态栏(ticker)消息内容(contextText)
            int defaults = 0;
            Date now = new Date();
            // Sound and vibration are added at most once per 3000 ms across both notification
            // methods. For example, posts at 0, 1500 and 3200 ms make a sound at 0 and 3200 only.
            // The 1500 ms post does not move the timestamp, so 3200 − 0 ≥ 3000 passes. The
            // timestamp advances even when the account setting turns both off.
            if(lastNotificationTime == null || ((now.getTime() - lastNotificationTime.getTime())>=3000)) {
                if (setting.checkIsPlayVoice()) {
                    defaults |= Notification.DEFAULT_SOUND;
                }
                if (setting.checkIsPalyShock()) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                lastNotificationTime = now;
            }
            Notification notification = new NotificationCompat.Builder(this)
                    .setLargeIcon(icon)
                    .setSmallIcon(R.drawable.android_notify_icon_small)
                    .setTicker(session.getTitle() + ":" + session.getContent()).setContentTitle(session.getTitle())
                    .setContentText(EmoticonUtil.getInstace(this).clearCharSequence(session.getContent(),true))
                    .setAutoCancel(true)
                    .setDefaults(defaults)
                    .setContentIntent(pi).build();
            //通知,并指定ID为100001
            nm.notify(IntentUtils.NOTIFICATION_ID, notification);
        }
    }

    public void sendNewAppNotification(AppVersion appVersion){
        // Unlike the session notification there is no login check here. getCurrentAccount() must
        // still return an account whose settings decide sound and vibration.
        NotificationManager nm = getNotificationManager();
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        AccountSetting setting = getImApplication().getCurrentAccount().getSetting();
        //建立通知(Notification),状态栏(ticker)消息内容(contextText)
        int defaults = 0;
        Date now = new Date();
        if(lastNotificationTime == null || ((now.getTime() - lastNotificationTime.getTime())>=3000)) {
            if (setting.checkIsPlayVoice()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (setting.checkIsPalyShock()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            lastNotificationTime = now;
        }
        // The version string from the AppVersion is formatted into a string resource and used as
        // both ticker and title.
        String content = getString(R.string.tips_new_version,appVersion.getVersion());
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.android_notify_icon_small)
                .setTicker(content).setContentTitle(content)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .setContentIntent(pi).build();
        //通知,并指定ID为100001
        nm.notify(IntentUtils.NOTIFICATION_ID, notification);

    }

    @Override
    public void onDestroy() {
        // The base class unregisters its connectivity receiver first. Then the timers stop, this
        // service's receiver is removed, and the pool is shut down. Queued refreshes may still
        // finish, but new ones are rejected.
        super.onDestroy();
        stopTimers();
        BroadcastHelper.unregisterReceiver(this, msgReceiver);
        executorService.shutdown();
    }

    private void stopTimers(){
        stopDataTimer();
        stopUploadTimer();
        stopLongTimer();
        stopAppUpdateTimer();
    }

    /**
     * Runs on the data timer's thread. The login state is re-read before each step, so a logout
     * part-way through skips every later step. Each step has its own try, so one failing refresh
     * does not stop the rest. Post updates come last and only for a logged-in user.
     */
    public void loadDataFromService(){

        //检测是否需要更新 (联系人列表,组织信息等)
        try{
            if(getImApplication().isLogined()) {
                try {
                    accountManager.updateContactList();
                } catch (Exception ex){
                }
            }
            if(getImApplication().isLogined()) {
                try {
                    ImGroupManager.getInstance().updateGroupList();
                } catch (Exception ex) {
                }
            }
            if(getImApplication().isLogined()) {
                try {

                    ImOrganizationManager.getInstance().updateMyOrganization();
                } catch (Exception ex) {
                }
            }
            if(getImApplication().isLogined()) {
                try {
                    AttentionManager.getInstance().updateMyList();
                } catch (Exception ex) {
                }
            }
            if(getImApplication().isLogined()) {
                try {
                    OrgActivityManager.getInstance().updateMyList();
                } catch (Exception ex) {
                }
            }
            if(getImApplication().isLogined()) {
                try {
                    HotNewsManager.getInstance().updateList(true);
                } catch (Exception ex) {
                }
            }
            if(getImApplication().isLogined()) {
                try {
                    getAppMessage();
                } catch (Exception ex) {
                }
            }
            // Unlike the steps above, this check returns early, so updateFriendPost never runs for
            // a logged-out user.
            if(!getImApplication().isLogined()) {
                return ;
            }
            try {
                updateFriendPost();
            } catch(Exception ex){

            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }



    /**
     * 定时器
     */
    private Timer ccpCheckTimer;
    /**
     * Each Timer owns one background thread created as a daemon. Tasks on the same timer never
     * overlap, but different timers run concurrently.
     */
    private Timer timer;
    private Timer longTimer;
    private Timer appUpdateTimer;
    private Timer uploadTimer;
    private Timer friendTimer;

    /**
     * Created in onCreate and shut down in onDestroy; msgReceiver uses it so the
     * organization-activity refresh runs off the receiver's thread.
     */
    private ExecutorService executorService;

    private NotificationManager notificationManager;

    /**
     * 开始定时加载数据
     */
    private void startDataTimer(){
        if(timer==null) {
            timer = new Timer(true);
            TimerTask task = new DataTask();
            // Starts 2 s after scheduling and then repeats 3 minutes after each run starts.
            // Timer.schedule with a period is fixed-delay, so a late run pushes the following ones
            // back.
            timer.schedule(task, 1000 * 2, 1000 * 60 * 3);
        }
    }
    private void stopLongTimer(){
        if(longTimer!=null){
            // Cancelling stops future runs but lets a run already in progress finish; setting the
            // field to null lets the matching start method create a new timer.
            longTimer.cancel();;
            longTimer = null;
        }
    }
    /**
     * 停止检测
     */
    private void stopDataTimer(){
        if(timer!=null){
            timer.cancel();;
            timer = null;
        }
    }
    private void startAppUpdateTimer(){
        if(appUpdateTimer==null) {
            appUpdateTimer = new Timer(true);
            TimerTask task = new AppUpdateTask();
            // First update check 5 s after login and network are both present, then every 3
            // minutes; AppUpdateTask itself re-checks the login state.
            appUpdateTimer.schedule(task, 1000 * 5, 1000 * 60 * 3);
        }
    }
    /**
     * 停止检测
     */
    private void stopAppUpdateTimer(){
        if(appUpdateTimer!=null){
            appUpdateTimer.cancel();;
            appUpdateTimer = null;
        }
    }
    /**
     * 开始检测保存状态
     */
    private void startUploadTimer(){
        if(uploadTimer==null) {
            uploadTimer = new Timer(true);
            // Every 20 s, pushes locally edited account settings to the server. The isSaveing flag
            // keeps a second save from starting while one is still in progress.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if(getImApplication().isLogined()) {
                            AccountSetting setting = getImApplication().getCurrentAccount().getSetting();
                            //1: 已编辑, 0: 未编辑
                            if (setting.getEditedStatue() == 1 && !setting.isSaveing()) {
                                // The edit time is captured before the upload so edits made during
                                // it can be detected.
                                Date date = setting.getEditTime();
                                setting.setSaveing(true);
                                SettingResult result = ImAccountManager.getInstance().saveSettingToService(setting);
                                // The status is updated only if no edit happened during the
                                // upload. If the edit time changed, for example from T1 to T2
                                // while the request ran, the status stays 1 and the newer values
                                // are sent on the next 20 s run.
                                if (date.getTime() == setting.getEditTime().getTime()) {
                                    if(result != null && result .isSuccess()) {
                                        setting.setEditedStatue(0);
                                    }
                                    else {
                                        setting.setEditedStatue(1);
                                    }
                                }
                                setting.setSaveing(false);
                                // The setting is passed back to the application after every
                                // attempt, so the cleared saving flag and any new status reach it.
                                getImApplication().setAccountSetting(setting);
                            }
                        }
                }
            };
            // First check after 2 s, then every 20 s.
            uploadTimer.schedule(task, 1000 * 2, 1000 * 20);
        }
    }
    /**
     * 停止检测
     */
    private void stopUploadTimer(){
        if(uploadTimer!=null){
            uploadTimer.cancel();;
            uploadTimer = null;
        }
    }

    /**
     * 停止检测CCP状态
     */
    private void stopCCPCheckTimer(){
        if(ccpCheckTimer!=null){
            ccpCheckTimer.cancel();;
            ccpCheckTimer = null;
        }
    }

    /**
     * 开始检测
     */
    private void startLongTimer(){
        // One-shot timer. The field stays non-null after its task has run, so later startLoader
        // calls do not re-check data versions. A new check happens only after stopLongTimer clears
        // the field, for example after the network drops and returns.
        if(longTimer==null) {
            longTimer = new Timer(true);
            TimerTask task = new LongTimeTask();
            longTimer.schedule(task, 1000 * 5);
        }
    }

    /**
     * Fetches app messages newer than the newest stored one for the current account, or from "0"
     * when none are stored, in pages of 50. Any exception is printed and swallowed, so
     * loadDataFromService carries on with the next step.
     */
    private void getAppMessage(){
        try {

            AppMsgManager manager = AppMsgManager.getInstance();
            AppMsg oldmsg = manager.getLastEntity(getImApplication().getCurrentAccountId());
            String utcTime = "0";
            if(oldmsg != null){
                utcTime = oldmsg.getUTCTime();
            }

            AppMsgList list = new AppMsgList();
            AppMsgList tempList;
            int pageSize = 50;
            tempList = manager.getWebService().getAccountMsgAfterFromService(getImApplication().getCurrentAccountId(),utcTime,0,pageSize);
            if(tempList != null){
                list.addAll(tempList);
                // A full page means more may follow, so the next request starts from the newest
                // item gathered so far. For example, 120 new messages come as pages of 50, 50 and
                // 20, and the loop stops at the short page. Exactly 100 messages cost a third
                // request that returns fewer than 50.
                while(tempList != null && tempList.size() >= pageSize){
                    AppMsg tempItem = list.getNewestItem();
                    if(tempItem != null){
                        tempList = manager.getWebService().getAccountMsgAfterFromService(getImApplication().getCurrentAccountId(),tempItem.getUTCTime(),0,pageSize);
                    } else{
                        tempList = null;
                    }
                    if(tempList != null){
                        list.addAll(tempList);
                    }
                }
            }
            // All fetched messages are stored, but only those with sort 0 are grouped by
            // organization ID to update sessions.
            if (list != null && list.size() > 0) {
                manager = AppMsgManager.getInstance();
                manager.saveList(list);

                final HashMap<String,AppMsgList> datas = new HashMap<>();

                for(AppMsg tempItem:list){
                    if (tempItem.getSort() == 0) {
                        AppMsgList tempList1 = datas.get(tempItem.getOrganId());
                        if(tempList1 == null){
                            tempList1 = new AppMsgList();
                            datas.put(tempItem.getOrganId(),tempList1);
                        }
                        tempList1.add(tempItem);
                    }
                }


                ImSessionManager sessionManager = ImSessionManager.getInstance();
                ImOrganizationManager.getInstance();

                for(AppMsgList tempList1:datas.values()){
                    if(tempList1.size() > 0){
                        // The session is built from the last message in each group, taken in list
                        // order, and its count is the number of that organization's messages in
                        // this fetch.
                        AppMsg tempMsg = tempList1.get(tempList1.size() - 1);

                        //应用消息会话 (类型11, 账号类型4)
                        ImSession session = new ImSession();
                        session.setAccountId(tempMsg.getOrganId());
                        session.setType(11);
                        session.setAccountType(ImSession.ACCOUNTTYPE_ORGANIZATION);
                        session.setLastDate(DateUtils.getDateTime(tempMsg.getCreateDate()));
                        session.setMessageCount(tempList1.size());

                        // Text messages show their contents in the session preview; every other
                        // type shows its title. A null type would throw here and end the whole
                        // method through the outer catch.
                        if(tempMsg.getType().equals("Text")){
                            session.setContent(tempMsg.getContents());
                        }
                        else{
                            session.setContent(tempMsg.getTitle());
                        }
                        sessionManager.updateSession(session, ImSessionManager.ADDCOUNT_TYPE_ADD_INPUT, true);
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 检测线程
     */
    class DataTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the data timer's thread every 3 minutes.
            loadDataFromService();
        }
    }
    /**
     * 检测应用更新线程
     */
    class AppUpdateTask extends TimerTask {
        @Override
        public void run() {
            if(getImApplication().isLogined()) {
                // The login state is checked on each run because the timer is not always cancelled
                // at once when the user logs out.
                AppUpdateUtil.getInstance().checkUpdate();
            }
        }
    }

    class LongTimeTask extends TimerTask {
        @Override
        public void run() {
            // Compares each locally stored reference-data version with the server's. A category is
            // reloaded only when the local version is lower, and the stored version moves forward
            // only when the update reports success. For example, local 3 against server 5 triggers
            // an update; if it returns false, 3 is kept and the update is tried on the next check.
            DataVersion dataVersion = CommonService.getInstance().getDataVersion();
            if(dataVersion!=null){
                PreferenceUtils setting = getImApplication().getSetting();
                if(setting.getIndustryVersion() < dataVersion.getIndustryVersion()){
                    //行业信息
                    boolean res = IndustryManager.getInstance().update();
                    if(res){
                        setting.setIndustryVersion(dataVersion.getIndustryVersion());
                    }
                }
                if(setting.getProductTypeVersion() < dataVersion.getProductTypeVersion()){
                    //产品类型更新
                    boolean res = ProductTypeManager.getInstance().update();
                    if(res){
                        setting.setProductTypeVersion(dataVersion.getProductTypeVersion());
                    }
                }
                if(setting.getProfessionVersion() < dataVersion.getProfessionVersion()){
                    //职业工种更新
                    boolean res = ProfessionManager.getInstance().updateData();
                    if(res){
                        setting.setProfessionVersion(dataVersion.getProfessionVersion());
                    }
                }
                if(setting.getProfessionLabelVersion() < dataVersion.getProfessionLabelVersion()){
                    //职业标签更新
                    boolean res = ProfessionLabelManager.getInstance().updateData();
                    if(res){
                        setting.setProfessionLabelVersion(dataVersion.getProfessionLabelVersion());
                    }
                }
                if(setting.getCityVersion() < dataVersion.getCityVersion()) {
                    boolean res = CityManager.getInstance().update();
                    if(res){
                        setting.setCityVersion(dataVersion.getCityVersion());
                    }
                }
                // Ads use != instead of <, so any difference, including a lower server version,
                // reloads them.
                if(setting.getAdVersion() != dataVersion.getAdVersion()){
                    boolean res = ADManager.getInstance().updateAD();
                    if(res){
                        setting.setAdVersion(dataVersion.getAdVersion());
                    }
                }
            }
        }
    }

    /**
     * Shared by sendNotification and sendNewAppNotification, so the 3000 ms sound and vibration
     * window spans both kinds of notification.
     */
    private Date lastNotificationTime = null;


    class FriendTask extends TimerTask{
        @Override
        public void run() {
            updateFriendPost();
        }
    }
    /**
     * Asks the server for post updates newer than the time stored for the current account,
     * starting from 0 when nothing is stored. A result is stored and announced through the ordered
     * INTENT_POST_CHANGE broadcast only when its type is non-zero.
     */
    private void updateFriendPost(){
        long time = 0;
        NewPostMessage item = getImApplication().getSetting().getNewPostMessage(getImApplication().getCurrentAccountId());
        if(item!=null){
            time = item.getTime();
        }
        NewPostMessage newItem = PostManager.getInstance().getWebService().getNewPostMessage(time);

        if(newItem!=null) {
            if(newItem.getType()!=0){
                getImApplication().getSetting().setNewPostMessage(getImApplication().getCurrentAccountId(), newItem);
                //发送更新
                Intent intent =new Intent("com.valdevio.im.INTENT_POST_CHANGE");
                BroadcastHelper.sendOrdereBroadcast(this, intent);
            }
        }
    }



    /**
     * 广播监听器
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        // Dispatches on the action string; actions without a case, including INTENT_IM_RECIVE, are
        // ignored.
        @Override
        public void onReceive(Context context, final Intent intent) {
            switch (intent.getAction()) {
                case "com.valdevio.im.INTENT_SESSION_ACTION": {
                    // A broadcast without a session extra is ignored instead of posting an empty
                    // notification.
                    ImSession session = (ImSession) intent.getSerializableExtra("session");
                    if (session != null) {
                        sendNotification(session);
                    }
                    break;
                }
                // A logout broadcast only stops the timers. Being kicked off logs the application
                // out with type 1 (logged in elsewhere), an invalid proxy with type 0.
                case "com.valdevio.im.INTENT_LOGOUT":
                    stopTimers();
                    break;
                case "com.valdevio.im.INTENT_KICKEDOFF":
                    logout(IntentUtils.LOGOUT_TYPE_KICKOFF);
                    break;
                case "com.valdevio.im.INTENT_INVALIDPROXY":
                    logout(IntentUtils.LOGOUT_TYPE_NORMAL);
                    break;
                case "com.valdevio.im.INTENT_MYORG_ACTIVITY_ABOUNT_DATA_CHANGE":
                    try {
                        // Calling execute on a pool already shut down throws; the catch prints the
                        // error and keeps the receiver running.
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                OrgActivityManager.getInstance().updateMyList();
                            }
                        });
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;
                case "com.valdevio.im.INTENT_IM_RECIVE":
                    break;
                case "com.intavlley.im.new_appversion":{
                    AppVersion appVersion = (AppVersion)intent.getSerializableExtra("com.intavlley.im.new_appversion_item");
                    sendNewAppNotification(appVersion);
                    // Stops lower-priority receivers of this ordered broadcast from also handling
                    // the new version.
                    abortBroadcast();
                    break;
                }
            }

        }
    };

    /**
     * The application is logged out before the timers are stopped.
     */
    private void logout(int type){
        getImApplication().logout(type);
        stopTimers();
    }

}
