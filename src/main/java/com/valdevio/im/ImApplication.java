/*
 * Holds the app-wide login state, background thread pool and data-manager startup. onCreate
 * restores the login flag, account and credentials from PreferenceUtils, creates the pool and
 * records the UI thread. If a login was restored, it then runs initData off the UI thread.
 * initData initialises each data manager on the calling thread, then switches to the UI thread to
 * start the messaging SDK and run the actions queued by runAfterInitData. Setters write through to
 * preferences so state survives a restart; logout clears caches, stops DataService and may
 * broadcast the logout type.
 */
package com.valdevio.im;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.valdevio.im.dataFramework.manager.CityManager;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.manager.MyFriendsManager;
import com.valdevio.im.dataFramework.manager.ProductTypeManager;
import com.valdevio.im.dataFramework.manager.ProfessionLabelManager;
import com.valdevio.im.dataFramework.manager.ProfessionManager;
import com.valdevio.im.dataFramework.model.AccountSetting;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.ImSessionItem;
import com.valdevio.im.dataFramework.model.LoginAccount;
import com.valdevio.im.dataFramework.util.PostCache;
import com.valdevio.im.ronglian.EC51.SDKCoreHelper;
import com.valdevio.im.service.DataService;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.util.AppUpdateUtil;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.DataUpdateSetting;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.IntentUtils;
import com.valdevio.im.util.PreferenceUtils;
import com.valdevio.im.util.onLoadAccountListener;
import com.lantavel.utils.EmoticonUtil2;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImApplication extends Application{

	public static final int CCPLOGINING_STATUS_UNLOGIN =0;
	public static final int CCPLOGINING_STATUS_LOGINING =1;
	public static final int CCPLOGINING_STATUS_LOGINED =2;
	public static final int MESSAGE_UPDATECONTACTLIST_WHAT = 1000;
	public static final String MESSAGE_UPDATECONTACTLIST_DATA = "contactlist";
	/**
	 * Set in onCreate and returned by the getApplicationContext override, so it is null until
	 * onCreate has run.
	 */
	public static Context applicationContext;

	private static ImApplication instance;
	/**
	 * Starts true and is set back to true by logout; only setFirstStart clears it.
	 */
	private boolean firstStart = true;
	private boolean setupName = false;
	private PreferenceUtils setting;
	private Thread uiThread;
	private ExecutorService executorService;
	private int threadPoolCount = 8;
	private DataUpdateSetting dataUpdateSetting;
	private boolean ccplogining = false;

	private String pushMessageLastTime;
	private LoginAccount currentAccount;
	private ImAccountManager accountManager;
	private ImSessionManager sessionManager;
	private MyFriendsManager friendsManager;
	private CommonServiceManager commonServiceManager;
	private ImGroupManager groupManager;
	private String loginAccount;
	private String loginPassword;
	/**
	 * logined is mirrored in preferences by setLogined; inited becomes true once initData has
	 * initialised the managers; initing marks an initData run in progress.
	 */
	private boolean logined;
	private boolean inited;
	private boolean initing;
	private int logoutType = 0;
	/**
	 * Actions waiting for initData to finish, run on the UI thread and then cleared; being a set,
	 * one Runnable added twice runs once, and the run order is not fixed.
	 */
	private HashSet<Runnable> afterInitRuns;
	/**
	 * True only after login() in this process; a login restored in onCreate leaves it false, and
	 * logout clears it.
	 */
	private boolean checkLogined = false;
	/**
	 * Cached voice directory, rebuilt by getVoiceStore when missing or deleted from disk.
	 */
	private File vStore;

	public PreferenceUtils getSetting() {
		return setting;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		afterInitRuns = new HashSet<Runnable>();
		applicationContext = this;
		AppManager.setContext(this);
		instance = this;

		// Created before the first runOnNoUiThread call below, which needs the pool when called
		// from the UI thread.
		executorService = Executors.newFixedThreadPool(threadPoolCount);
		// onCreate runs on the main thread, so this is the reference that runOnUiThread,
		// runOnNoUiThread and isMainThread compare against.
		uiThread = Thread.currentThread();
		// Must come before getInstance and before any setter, since those write through setting.
		PreferenceUtils.init(this);
		setting = PreferenceUtils.getInstance();

		logined = setting.getLogined();
		loginAccount = setting.getLoginAccount();
		loginPassword=setting.getLoginPassword();
		// Goes through the setter, so the stored value is written back to preferences unchanged.
		setPushMessageLastTime(setting.getPushMessageLastTime());

		currentAccount = setting.getAccount();
		// A stored logged-in flag with no stored account counts as logged out; only the field
		// changes, not the preference.
		if(logined && currentAccount == null){
			logined = false;
		}

		accountManager = ImAccountManager.getInstance();
		sessionManager = ImSessionManager.getInstance();
		friendsManager = MyFriendsManager.getInstance();
		commonServiceManager = CommonServiceManager.getInstance();
		groupManager = ImGroupManager.getInstance();

		initImageLoader();

		EmoticonUtil2.initEmoji(this);

		// 配置各种第三方应用的id等
		PlatformConfig.setWeixin(AppConfig.getWeiXinAppid(), AppConfig.getWeixinAppsecret());

		// Called on the UI thread, so initData is queued on the pool; initing is set first so
		// other code sees startup in progress.
		if(isLogined()){
			inited = false;
			initing = true;
			runOnNoUiThread(new Runnable() {
				@Override
				public void run() {
					initData(false);
					initing = false;
				}
			});

		}
	}

	/**
	 * Passing login as true starts the SDK fresh with initCCP; false only checks an existing SDK
	 * login with reInitCCP. Both do nothing when not logged in.
	 */
	public void initData(boolean login){
		initing = true;
		accountManager.init();
		sessionManager.init();
		groupManager.init();

		IndustryManager.getInstance().init();
		ProfessionManager.getInstance().init();
		ProfessionLabelManager.getInstance().init();
		CityManager.getInstance().init();
		ProductTypeManager.getInstance().init();

		// Set before the UI-thread step, so a runAfterInitData call arriving between here and the
		// drain runs its action at once on the caller's thread.
		inited = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppUpdateUtil.getInstance().reInit();
				if(login){
					initCCP();
				}
				else{
					reInitCCP();
				}

				// Because inited is already true, an action that calls runAfterInitData runs the
				// new action directly instead of adding to the set mid-iteration.
				for(Runnable r : afterInitRuns){
					r.run();
				}
				afterInitRuns.clear();
				initing = false;
			}
		});
	}

	/**
	 * Runs the action now, on the caller's thread, once initData has finished manager init;
	 * otherwise defers it to the UI-thread drain in initData. After logout, deferred actions wait
	 * for the next initData.
	 */
	public void runAfterInitData(Runnable action){
		if(isInited()){
			action.run();
		}
		else{
			afterInitRuns.add(action);
		}
	}

	public void reInitCCP(){
		if(isLogined()){
			SDKCoreHelper.checkLogin(this);
		}
	}

	public void initCCP(){
		if(isLogined()){
			SDKCoreHelper.init(this);
		}
	}

	public boolean isInited(){
		return inited;
	}

	/**
	 * Account, credentials and flag are persisted before initData(true) starts. From the UI thread
	 * initData is queued on the pool; from any other thread it runs synchronously here.
	 */
	public void login(String account, String pwd, LoginAccount accountItem){
		setCurrentAccount(accountItem);
		setLoginAccount(account);
		setLoginPassword(pwd);
		setLogined(true);
		checkLogined = true;

		runOnNoUiThread(new Runnable() {
			@Override
			public void run() {
				initData(true);
			}
		});
	}

	public boolean isCheckLogined(){
		return checkLogined;
	}

	/**
	 * Resets flags and caches and releases the SDK. The stored account, login name and password
	 * are left in place. The type is kept both in preferences and in logoutType, and the broadcast
	 * is skipped for LOGOUT_TYPE_NOTIPS.
	 */
	public void logout(int type){
		setLogined(false);
		checkLogined = false;
		setupName = false;
		firstStart = true;

		accountManager.clearCache();
		sessionManager.clearCache();
		groupManager.clearCache();

		SDKCoreHelper.logout();
		SDKCoreHelper.release();

		setting.setLogoutType(type);

		stopService(new Intent(this, DataService.class));
		inited = false;
		initing = false;
		// Dropped so getDataUpdateSetting loads the setting of whichever account logs in next.
		dataUpdateSetting = null;
		setPushMessageLastTime("");
		setCcplogining(false);

		PostCache.getInstance().clearAll();

		this.logoutType = type;
		if(type != IntentUtils.LOGOUT_TYPE_NOTIPS){
			sendLogoutBroadcast(type);
		}
	}

	/**
	 * From the UI thread the action runs synchronously; from any other thread it is posted to
	 * handler.
	 */
	public final void runOnUiThread(Runnable action){
		if(Thread.currentThread() != uiThread){
			handler.post(action);
		}
		else{
			action.run();
		}
	}

	/**
	 * Runs the action off the UI thread: queued on the pool when called from the UI thread, run directly otherwise.
	 * @param action
	 */
	public final void runOnNoUiThread(Runnable action){
		if(Thread.currentThread() == uiThread){
			executorService.execute(action);
		}
		else{
			action.run();
		}
	}

	/**
	 * The action is posted to handler and runs on the handler's thread, even when called from a
	 * worker.
	 */
	public void delayRun(Runnable action, long delay){
		handler.postDelayed(action, delay);
	}

	/**
	 * After the delay on handler, the action is always queued on the pool, unlike runOnNoUiThread,
	 * which runs it directly on a worker caller.
	 */
	public void delayRunOnNoUiThread(final Runnable action, long delay){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				executorService.execute(action);
			}
		}, delay);
	}

	/**
	 * Always queues on the pool, whichever thread calls.
	 */
	public final void runOnThead(Runnable action){
		executorService.execute(action);
	}

	public boolean isMainThread(){
		return Thread.currentThread() == uiThread;
	}

	public static ImApplication getInstance(){
		return instance;
	}

	public Context getApplicationContext(){
		return applicationContext;
	}

	public LoginAccount getCurrentAccount() {
		return currentAccount;
	}

	public void setCurrentAccount(LoginAccount currentAccount) {
		this.currentAccount = currentAccount;
		setting.setAccount(currentAccount);
	}

	/**
	 * Returns an empty string rather than null when no account is set.
	 */
	public String getCurrentAccountId(){
		return currentAccount != null ? currentAccount.getKeyId() : "";
	}

	public boolean isLogined() {
		return logined;
	}

	/**
	 * Updates the field and the stored preference together; the other credential setters follow
	 * the same pattern.
	 */
	public void setLogined(boolean value) {
		this.logined = value;
		setting.setLogined(value);
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
		setting.setLoginAccount(loginAccount);
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
		setting.setLoginPassword(loginPassword);
	}

	public String getDeviceId_2(){
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Returns null when the telephony service is unavailable.
		return tm!=null?tm.getDeviceId():null;
	}


	/**
	 * Returns null if there is no Wi-Fi service, no connection info, or no MAC address.
	 */
	public String getMacAddress() {
		WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (null != wifiMan) {
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			if (null != wifiInf) {
				if (null != wifiInf.getMacAddress())
					return wifiInf.getMacAddress();
			}
		}

		return null;
	}

	public boolean isCcplogining() {
		return ccplogining;
	}

	public String getDevice(){
		return Build.MODEL;
	}

	public String getVendor(){
		return Build.BRAND;
	}

	public int getSDKVersion(){
		return Build.VERSION.SDK_INT;
	}

	public String getOSVersion(){
		return Build.VERSION.RELEASE;
	}

	public String getVersion(){
		// Falls back to "0.0.0" if the package lookup fails; getVersionCode falls back to 1 in the
		// same case.
		String version = "0.0.0";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public int getVersionCode(){
		int code = 1;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			code = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	/**
	 * Loaded lazily per account key only while logged in. If preferences hold none, a default is
	 * created and stored. When logged out with nothing cached, as right after logout, it returns
	 * null.
	 */
	public DataUpdateSetting getDataUpdateSetting(){
		if(isLogined() && dataUpdateSetting == null){
			dataUpdateSetting = PreferenceUtils.getInstance().getSetting(getCurrentAccount().getKeyId());
			if(dataUpdateSetting == null){
				dataUpdateSetting = new DataUpdateSetting();
				setDataUpdateSetting(getCurrentAccount().getKeyId(), dataUpdateSetting);
			}
		}
		return dataUpdateSetting;
	}

	public void setDataUpdateSetting(String accountKeyId, DataUpdateSetting dataUpdateSetting) {
		this.dataUpdateSetting = dataUpdateSetting;
		PreferenceUtils.getInstance().setDataUpdateSetting(accountKeyId, dataUpdateSetting);
	}

	public void getAccountFromServer(final onLoadAccountListener listener){

	}

	/**
	 * Builds a placeholder group keyed by the given voip value and flagged empty.
	 */
	public ImGroup getEmputGroup(String voip){
		ImGroup item = new ImGroup();
		item.setKeyId(voip);
		item.setEmpty(true);
		return item;
	}

	/**
	 * Updates the current account; with null, reloads it from the service in the background.
	 * @param newAccount
	 */
	public void updateAccount(final ImAccount newAccount){
		// With null, the account is fetched on a worker, and nothing is saved or broadcast if the
		// service returns null. With a value, the merge runs on the caller's thread. Both paths
		// need a non-null current account.
		if(newAccount == null){
			runOnNoUiThread(new Runnable() {
				@Override
				public void run() {
					LoginAccount account = getCurrentAccount();
					// This local shadows the null parameter.
					ImAccount newAccount = accountManager.getCurrentAccountFromService();
					if(newAccount != null){
						account.loadData(newAccount);
						setCurrentAccount(account);

						ImAccountManager.getInstance().save(account, false);
						sendCurrentAccountDataChangeBroadcast();
					}
				}
			});
		}
		else{
			LoginAccount account = getCurrentAccount();
			account.loadData(newAccount);
			setCurrentAccount(account);

			ImAccountManager.getInstance().save(account, false);
			sendCurrentAccountDataChangeBroadcast();
		}
	}

	public String getPushMessageLastTime() {
		return pushMessageLastTime;
	}

	public void setPushMessageLastTime(String pushMessageLastTime) {
		this.pushMessageLastTime = pushMessageLastTime;
		setting.setPushMessageLastTime(pushMessageLastTime);
	}

	public void setCcplogining(boolean ccplogining) {
		this.ccplogining = ccplogining;
	}

	public int getLogoutType(){
		return logoutType;
	}
	public boolean isFirstStart() {
		return firstStart;
	}

	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
	}

	public boolean isSetupName() {
		return setupName;
	}

	public void setSetupName(boolean setupName) {
		this.setupName = setupName;
	}

	private void sendLogoutBroadcast(int type){
		Intent intent = new Intent("com.valdevio.im.INTENT_LOGOUT");
		intent.putExtra("com.valdevio.im.INTENT_LOGOUT_TYPE", type);
		// Sent as an ordered broadcast carrying the logout type extra.
		BroadcastHelper.sendOrdereBroadcast(ImApplication.this, intent);
	}

	private void sendCurrentAccountDataChangeBroadcast(){
		Intent intent = new Intent("com.valdevio.im.INTENT_ACCOUNT_DATA_CHANGE");
		BroadcastHelper.sendOrdereBroadcast(ImApplication.this, intent);
	}

	/**
	 * If creating the directory fails, this returns the previous value, which is null on the first
	 * call.
	 */
	public File getVoiceStore() {
		if(vStore==null||!vStore.exists())
			initFileStore();
		return vStore;
	}

	/**
	 * 初始化文件缓存
	 */
	private void initFileStore(){
		File fileDir = null;
			// A temp directory under the external storage root.
			fileDir = new File(Environment.getExternalStorageDirectory(), "/hyd_im/temp");
		// create the storage directory if it does not exist
		if (!fileDir.exists() && !fileDir.mkdirs()) {
			Toast.makeText(getApplicationContext(), "Path to file could not be created", Toast.LENGTH_SHORT).show();
		}else{
			vStore = fileDir;
		}
	}

	/**
	 * 获取语言代码
	 * @return
	 */
	public String getLanguageCode(){
		return getString(R.string.language);
	}

	private void initImageLoader(){
		ImageLoadUtils.init(getApplicationContext());
	}

	/**
	 * Wraps one session so saving it through sessionManager can be handed to a thread as a
	 * Runnable.
	 */
	class updateSessionItemRun implements Runnable{
		ImSessionItem session;
		public updateSessionItemRun(ImSessionItem item){
			session = item;
		}
		@Override
		public void run() {
			sessionManager.saveSessionItem(session);
		}
	}

	/**
	 * Replaces the setting on the current account and persists it via setCurrentAccount; requires
	 * a non-null current account.
	 */
	public void setAccountSetting(AccountSetting setting){
		LoginAccount account = getCurrentAccount();
		account.setSetting(setting);
		setCurrentAccount(account);
	}

	/**
	 * Created while the application object is built on the main thread, so it posts to the main
	 * looper; handleMessage adds nothing, so only posted Runnables do work.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

}
