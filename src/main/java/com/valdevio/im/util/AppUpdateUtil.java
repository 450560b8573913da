/*
 * Looks up the latest app version through CommonService and compares it with the installed version
 * code. A forced upgrade logs the user out; a newer optional version is handed to the rest of the
 * app as an ordered in-package broadcast. Updates are downloaded through the system
 * DownloadManager. The download id and a version the user chose not to be reminded about are kept
 * in private SharedPreferences. The checked, loading and tipsed flags stop repeat checks and
 * repeat prompts until reInit clears them.
 */
package com.valdevio.im.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.valdevio.im.AppManager;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.AppVersion;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.rj.framework.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * APP更新辅助
 */
public class AppUpdateUtil {
    private final static String PREFERENCE_NAME="AppUpdatePreferencess";
    private final static String SHARED_KEY_DOWNLOADID = "downloadId";
    private final static String SHARED_KEY_UNTIPS_APPVERSION = "untips_appversion";
    private final static String TAG = "AppUpdateUtil";

    private static AppUpdateUtil instance;
    /**
     * Last optional version announced by checkUpdate; CheckVersionTask does not set it.
     */
    private AppVersion updateAppVersion = null;
    /**
     * Set once the lookup returns any version record, even one that is not newer, which blocks
     * further AsyncCheckUpdate runs.
     */
    private boolean checked = false;
    /**
     * True while a CheckVersionTask is pending.
     */
    private boolean loading = false;
	private boolean tipsed = false;
	private Context mContext;
    private SharedPreferences mSharedPreferences;

    public static AppUpdateUtil getInstance(){
        if(instance==null){
            instance = new AppUpdateUtil();
        }
        return  instance;
    }

	/**
	 * 构造函数
	 */
    public AppUpdateUtil(){
        mContext = AppManager.getContext();
        mSharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, android.content.Context.MODE_PRIVATE);
    }

	/**
	 * 重新初始化
	 */
	public void reInit(){
		// Clearing all three flags lets AsyncCheckUpdate and checkUpdate query and announce again.
		checked = false;
		loading = false;
		tipsed = false;
	}

	/**
	 * 检测最新版本
	 * @return
	 */
	public AppVersion checkVersion(){
		// With installed code 10: a must-update code of 12 marks the result forced and logs out;
		// must-update 8 with latest 10 gives null; latest 11 is returned as an optional update.
		int verCode = SystemUtil.getVersionCode(mContext);
		AppVersion appVersion = CommonService.getInstance().checkVersion(verCode);
		if (appVersion!=null){
            checked = true;
			if(appVersion.getMustUpdateVersion()>verCode){
                appVersion.setMustUpdate(true);
				// The forced version is still returned after logout, so callers see isMustUpdate
				// true.
				AppManager.getImApplication().logout(IntentUtils.LOGOUT_TYPE_MUST_UPGRADE);
			}else if (appVersion.getVersionCode() <= verCode) {
				appVersion = null;
			}
		}
		return appVersion;
	}

    /**
     * 设置下载ID
     * @param downloadKey
     * @return
     */
    public boolean setDownloadId(long downloadKey){
        // commit writes synchronously and returns whether the write succeeded.
        return mSharedPreferences.edit().putLong(SHARED_KEY_DOWNLOADID,downloadKey).commit();
    }

    /**
     * 获取下载ID
     * @return
     */
    public long getDownloadId(){
        // -1 means no download has been enqueued.
        return mSharedPreferences.getLong(SHARED_KEY_DOWNLOADID,-1);
    }

    /**
     * 设置不再提示的版本
     * @param version
     * @return
     */
    public boolean setUnTipsAppVersion(int version){
        return mSharedPreferences.edit().putInt(SHARED_KEY_UNTIPS_APPVERSION,version).commit();
    }

    /**
     * 获取不再提示的版本
     * @return
     */
    public long getUnTipsAppVersion(){
        return mSharedPreferences.getInt(SHARED_KEY_UNTIPS_APPVERSION,-1);
    }

    /**
     * 下载新版本
     * @param version
     */
	public void downloadNewVersion(AppVersion version){
        // With no version, the configured download path and a fixed file name are used.
        if (version==null){
            version = new AppVersion();
            version.setLink(Config.getDownloadAppPath());
            version.setAppName("CloudOrg.apk");
        }
        try {
            DownloadManager dManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(version.getLink());
            DownloadManager.Request request = new DownloadManager.Request(uri);
            //下载路径及文件名
            request.setDestinationInExternalFilesDir(mContext, FileUtils.getInstance().getDownloadPath(), version.getAppName());
            //描述
            request.setDescription(mContext.getString(R.string.tips_new_app_download));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            // The id returned by enqueue is persisted so getDownloadId can find this download
            // later.
            long refernece = dManager.enqueue(request);
            setDownloadId(refernece);
        }catch (Exception ex){
            // Any failure is reported to the analytics agent and swallowed; no id is stored then.
            MobclickAgent.reportError(mContext,ex);
        }
    }

    /**
     * Runs checkVersion on the calling thread and broadcasts only an optional update, at most once
     * until tipsed is cleared; forced updates were already handled by the logout in checkVersion.
     */
    public void checkUpdate(){
        LogUtil.d(TAG,"checkUpdate");
        AppVersion appVersion = checkVersion();
        if(appVersion!=null){
            this.checked = true;
            if(!appVersion.isMustUpdate()&&!tipsed){
                LogUtil.d(TAG,"tipsUpdate");
                tipsed = true;
                updateAppVersion = appVersion;
                Intent intent = new Intent();
                intent.setAction("com.intavlley.im.new_appversion");
                intent.putExtra("com.intavlley.im.new_appversion_item",appVersion);
                BroadcastHelper.sendOrdereBroadcast(mContext,intent);
            }
        }
    }

	public void AsyncCheckUpdate() {
		if(!checked&&!loading){
		    loading = true;
		    new CheckVersionTask().execute();
		}
	}

	/**
	 * Runs checkVersion off the main thread; onPostExecute broadcasts any non-null result, forced
	 * or optional, without consulting tipsed or storing updateAppVersion.
	 */
	class CheckVersionTask extends AsyncTask<Void,Void,AppVersion>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected AppVersion doInBackground(Void... params) {
            return checkVersion();
        }

		@Override
		protected void onPostExecute(AppVersion appVersion) {
			super.onPostExecute(appVersion);
			// loading is cleared even on a null result, so a later AsyncCheckUpdate can retry when
			// checked is still false.
			loading = false;
            if(appVersion!=null){
				checked = true;
				Intent intent = new Intent();
				intent.setAction("com.intavlley.im.new_appversion");
				intent.putExtra("com.intavlley.im.new_appversion_item",appVersion);
				BroadcastHelper.sendOrdereBroadcast(mContext,intent);
			}
		}
	}

	public boolean isTipsed() {
		return tipsed;
	}

	public void setTipsed(boolean tipsed) {
		this.tipsed = tipsed;
	}

    public AppVersion getUpdateAppVersion(){
        return updateAppVersion;
    }

    public void clearUpdateAppVersion(){
        updateAppVersion = null;
    }
}
