/*
 * Base activity for screens that need a logged-in user, checking login in onCreate and again on
 * each onResume. If the user is not logged in, it redirects to LauncherActivity. While resumed, it
 * listens for a logout broadcast, which triggers the login check again, and for a new-version
 * broadcast, which offers a download. It registers in onResume and unregisters in onPause. It can
 * also overlay a loading panel or an error panel on the main content container that init finds.
 */
package com.valdevio.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.AppVersion;
import com.valdevio.im.util.AppUpdateUtil;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.IntentUtils;
import com.valdevio.im.widget.ErrorView;
import com.valdevio.im.widget.LoadingView;

/**
 * 需要登录的Activity基类
 */
abstract public class ImActivityBase extends ActivityBase {

    /**
     * Set by init; while it is null, showLoadingView and showErrorView do nothing.
     */
    protected ViewGroup ft_mainContent;

    private BroadcastReceiver baseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // A logout broadcast only reruns checkLogin, which finishes this screen if the
                // application now reports no login.
                case "com.valdevio.im.INTENT_LOGOUT":
                    checkLogin();
                    break;
                case "com.intavlley.im.new_appversion":   // 新版本提示
                    // The AppVersion is read as a Serializable extra; if it is absent, no dialog
                    // is shown.
                    final AppVersion appVersion = (AppVersion) intent.getSerializableExtra("com.intavlley.im.new_appversion_item");
                    if (appVersion != null) {
                        // The listener passed to the confirm dialog starts the download of the
                        // announced version through AppUpdateUtil.
                        ImActivityBase.this.showConfirm(getString(R.string.tips_has_new_version, appVersion.getVersion()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUpdateUtil.getInstance().downloadNewVersion(appVersion);
                            }
                        });
                    }
                    // Reached whether or not a version was attached; on an ordered broadcast it
                    // stops delivery to lower-priority receivers.
                    abortBroadcast();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When login is missing, finish() is called here, but the rest of a subclass's onCreate
        // after super still runs.
        checkLogin();
    }

    @Override
    public void init() {
        super.init();
        ft_mainContent = (ViewGroup) findViewById(R.id.mainContent);
    }

    /**
     * 检查是否登录
     */
    protected void checkLogin() {
        // There are two exits. If the logout type is kickoff or error, onLoginAtOther decides what
        // to do. Any other logout type opens the launcher with CLEAR_TOP and finishes this screen.
        // A logged-in user passes through untouched.
        if (!getImApplication().isLogined()) {
            if ((getImApplication().getLogoutType() == IntentUtils.LOGOUT_TYPE_KICKOFF) || (getImApplication().getLogoutType() == IntentUtils.LOGOUT_TYPE_ERROR)) {
                onLoginAtOther();
            } else {
                Intent intent = new Intent(this, LauncherActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //清除启动
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * The default opens the launcher without CLEAR_TOP and finishes; subclasses can override this
     * to react to being logged in elsewhere.
     */
    protected void onLoginAtOther() {
        Intent intent = new Intent(this, LauncherActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Rechecked here because the receiver is unregistered while paused, so a logout broadcast
        // sent in that time is not seen by this screen.
        checkLogin();

        IntentFilter intentfilter = new IntentFilter();
        //添加过滤器的Action
        intentfilter.addAction("com.valdevio.im.INTENT_LOGOUT");
        intentfilter.addAction("com.intavlley.im.new_appversion");
        intentfilter.setPriority(1);
        //注册监听函数
        BroadcastHelper.registerReceiver(this, baseReceiver, intentfilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the screen
        // is in the foreground.
        BroadcastHelper.unregisterReceiver(this, baseReceiver);
    }

    @Override
    public void onTopbarBack() {
        // Falls through to the parent's back handling only when onBefaultQuit returns false.
        if (!onBefaultQuit()) {
            super.onTopbarBack();
        }
    }

    /**
     * Both panels are created on first use and reused afterwards.
     */
    private LoadingView v_loading = null;
    private ErrorView ev_error = null;

    /**
     * 显示提示加载等面板
     *
     * @param value true 显示，false 隐藏
     */
    public void showLoadingView(boolean value) {
        //显示加载进度
        if (ft_mainContent != null) {
            if (value) {

                if (v_loading == null) {
                    v_loading = new LoadingView(this, null);
                }
                // Removing first keeps a repeated show from failing, since addView throws for a
                // view that already has a parent. It also puts the panel on top of the other
                // children.
                ft_mainContent.removeView(v_loading);
                ft_mainContent.addView(v_loading, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (v_loading != null) {
                ft_mainContent.removeView(v_loading);
            }
        }
    }


    /**
     * 显示错误面板
     * @param value true 显示，false 隐藏
     */
    public void showErrorView(boolean value) {
        //显示错误面板
        if (ft_mainContent != null) {
            if (value) {
                // The error panel replaces the loading panel rather than stacking over it.
                showLoadingView(false);
                if (ev_error == null) {
                    ev_error = new ErrorView(this, null);

                    // The name is chosen only when the panel is first built. targetName is used if
                    // it is non-empty; otherwise the top bar title is used; if both are empty, no
                    // name is set. A later setTargetName does not change an existing panel.
                    String name = targetName;
                    if (TextUtils.isEmpty(name)) {
                        name = tb_bopbar.getTitle();
                    }
                    if (!TextUtils.isEmpty(name)) {
                        ev_error.setTargetName(name);
                    }
                }
                ft_mainContent.removeView(ev_error);
                ft_mainContent.addView(ev_error, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (ev_error != null) {
                ft_mainContent.removeView(ev_error);
            }
        }
    }


    private String targetName = "";

    public void setTargetName(String targetName){
        this.targetName = targetName;
    }
}
