/*
 * Builds the personal settings screen: it shows the installed version name, opens the about page
 * link from a configured path, and routes row clicks through one onClick switch, keyed by view id,
 * to sub-settings screens, a cache clear, a version check or logout. The cache clear and the
 * version check each run in their own AsyncTask, which shows a progress indicator in onPreExecute
 * and hides it in onPostExecute on the UI thread. Clearing the cache and logging out both ask for
 * confirmation first.
 */
package com.valdevio.im.activity.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.LauncherActivity;
import com.valdevio.im.dataFramework.model.AppVersion;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.util.AppUpdateUtil;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.util.SystemUtil;

public class PersonSettingActivity extends ImActivityBase implements View.OnClickListener {

	private LinearLayout llsafe;// 账号安全
	private LinearLayout llprivacy;// 隐私
	private LinearLayout llclear;// 清理缓存
	private LinearLayout llexit;// 退出
	private LinearLayout llmessageremind;// 信息提示
	private View v_checkversion; // 版本检测
	private TextView tv_versionName;
	private View v_about;
	private View v_check_federation;// 联合会企业

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_setting);

		super.init();

		llexit = (LinearLayout) findViewById(R.id.llexit);
		llmessageremind = (LinearLayout) findViewById(R.id.llmessageremind);
		llsafe = (LinearLayout) findViewById(R.id.llsafe);
		llprivacy = (LinearLayout) findViewById(R.id.llprivacy);
		llclear = (LinearLayout) findViewById(R.id.llclear);
		v_checkversion = findViewById(R.id.ll_check_version);
		// The version row routes through the shared onClick below, matched by its ll_check_version
		// id.
		v_checkversion.setOnClickListener(this);
		tv_versionName = (TextView) findViewById(R.id.version_name);
		tv_versionName.setText(SystemUtil.getVersionName(this));

		v_about = findViewById(R.id.chat_setting_block_item);
		v_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The about link is built from Config for this context on each tap, not cached.
				String url = Config.getAbountPath(PersonSettingActivity.this);
				LinkUtils.openWeb(PersonSettingActivity.this, url);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llsafe:
			Intent intentsafe = new Intent(this, PersonSettingSafeActivity.class);
			startActivity(intentsafe);
			break;
		case R.id.llmessageremind:
			Intent intentmessageremind = new Intent(this, PersonSettingRemindActivity.class);
			startActivity(intentmessageremind);
			break;
		case R.id.llprivacy:
			startActivity(new Intent(this, PublicSettingActivity.class));
			break;
		case R.id.llclear:
			showConfirm(getString(R.string.tips_clear), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The cache is deleted only after the user confirms, and off the UI thread.
					new ClearCacheTask().execute();
				}

			});
			break;
		case R.id.ll_check_version:
			new CheckVersionTask().execute();
			break;
		case R.id.llexit:
			showConfirm(getString(R.string.tips_logout), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logout runs before the launcher is started. FLAG_ACTIVITY_CLEAR_TOP brings
					// an existing LauncherActivity on the back stack forward and clears the
					// activities above it. finish then also removes this screen.
					getImApplication().logout(0);
					Intent intent = new Intent(PersonSettingActivity.this, LauncherActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Asks AppUpdateUtil for a newer version off the UI thread. A null result means there is no
	 * update and shows an alert.
	 */
	class CheckVersionTask extends AsyncTask<Void, Void, AppVersion> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true, getString(R.string.tips_get_version));
		}

		@Override
		protected AppVersion doInBackground(Void... params) {
			return AppUpdateUtil.getInstance().checkVersion();
		}

		@Override
		protected void onPostExecute(final AppVersion appVersion) {
			super.onPostExecute(appVersion);
			showProgress(false);
			if (appVersion == null) {
				showAlert(R.string.tips_no_new_version);
			} else {
				// When isMustUpdate is true, this screen shows no dialog. Otherwise the tipsed
				// flag is set and the user is asked before downloading, with the version string
				// formatted into the message.
				if (!appVersion.isMustUpdate()) {
					AppUpdateUtil.getInstance().setTipsed(true);
					showUpdateConfirm(getString(R.string.tips_has_new_version, appVersion.getVersion()), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// appVersion is final so this listener can use it after onPostExecute
							// returns.
							AppUpdateUtil.getInstance().downloadNewVersion(appVersion);
						}
					});
				}

			}
		}

	}

	/**
	 * Deletes cached files in the background. doInBackground returns true unconditionally, so the
	 * completion toast shows after every run.
	 */
	class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			FileUtils.getInstance().deleteCacheFile();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean b) {
			super.onPostExecute(b);
			showProgress(false);
			Toast.makeText(PersonSettingActivity.this, getString(R.string.tips_clearcompelete), Toast.LENGTH_SHORT).show();
		}
	}
}
