/*
 * Startup screen that decides where the app goes from the launching intent and the stored state. A
 * login action type opens LoginActivity, passing the login name when one is given. A finish flag
 * just closes the screen. A first run shows the splash layout and opens the welcome screen after
 * the delay. A logged-in user goes straight to the main screen and the launcher finishes.
 * Otherwise the splash is shown and a login screen is chosen after the same delay.
 */
package com.valdevio.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.activity.account.LoginActivity;
import com.valdevio.im.activity.account.LoginActivity2;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.util.LogUtil;
import com.valdevio.im.widget.chat.CCPDotView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 启动界面
 */
public class LauncherActivity extends ActivityBase {
    private static final String TAG = "LauncherActivity";

    /**
     * Intent extra keys read in onCreate; actionType uses the ACTION_TYPE_ values below.
     */
    public static final String PARAME_FINISH = "finish";
    public static final String PARAME_ACTION_TYPE = "actionType";
    public static final String PARAME_LOGIN_NAME = "loginName";
    /**
     * 默认
     */
    public static final int ACTION_TYPE_NORMAL = 0;
    /**
     * 登录
     */
    public static final int ACTION_TYPE_LOGIN = 1;

    private CCPDotView dv_count;
    private int thisCode;
    private boolean first = false;
    private int actionType = ACTION_TYPE_NORMAL;


    /**
     * Delay in milliseconds before leaving the splash, that is two seconds.
     */
    private static final int sleepTime = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, "onCreate");

        // A missing extra counts as the normal start.
        actionType = getIntent().getIntExtra(PARAME_ACTION_TYPE, ACTION_TYPE_NORMAL);
        // The login path sets no layout and leaves the launcher open behind the login screen.
        if (actionType == ACTION_TYPE_LOGIN){
            String loginName = getIntent().getStringExtra(PARAME_LOGIN_NAME);
            Intent intent = new Intent(this, LoginActivity.class);
            if (!TextUtils.isEmpty(loginName)){
                intent.putExtra("account", loginName);
            }

            // Every route to a login screen passes closeAll set to true.
            intent.putExtra("closeAll", true);
            startActivity(intent);
        }else {



        // For example, an intent with finish=true only closes this screen and opens nothing.
        boolean closeAll = getIntent().getBooleanExtra(PARAME_FINISH, false);
        if (closeAll) {
            LogUtil.d(TAG, "close");
            finish();

        } else {

            MobclickAgent.updateOnlineConfig(this); // 友盟在线参数更新
            ImApplication imApplication = getImApplication();
            // Read on every normal start; if it is true, the welcome screen follows the splash
            // even when the user is logged in.
            first = imApplication.getSetting().isFrist();


            if (first) {
                defaultView();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        firstView();
                    }
                }, sleepTime);  // 启动画面
            } else {
                // A logged-in user skips the splash and its delay entirely.
                if (imApplication.isLogined()) {
                    gotoMain();
                } else {
                    defaultView();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoLogin();
                        }
                    }, sleepTime);  // 启动画面
                }
            }
        }
    }

    }


    /**
     * Starts the welcome screen without finishing the launcher.
     */
    private void firstView() {
        Intent intent = new Intent(this, WelcomActivity.class);
        startActivity(intent);
    }

    /**
     * 默认视图
     */
    private void defaultView() {
        setContentView(R.layout.activity_launcher);
    }

    /**
     * 跳转到主界面
     */
    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with finish removes the launcher before the main screen is shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //清除启动
        startActivity(intent);
        finish();
    }

    private void gotoLogin() {

        // With no stored account, the plain LoginActivity opens; with an account, LoginActivity2
        // opens.
        ImAccount account = getImApplication().getCurrentAccount();

        if (account == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("closeAll", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginActivity2.class);
            intent.putExtra("closeAll", true);
            startActivity(intent);
        }
    }



    /**
     * Pager adapter over a fixed list of page views. Each view is its own key, so isViewFromObject
     * is a plain identity test.
     */
    class GuidePageAdapter extends PagerAdapter {

        private List<View> pageViews;

        public GuidePageAdapter(List<View> list) {
            this.pageViews = list;
        }

        @Override
        public int getCount() {
            // The list given to the constructor must not be null.
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view for this position to the container and returns that same view
            // as the page key.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState has nothing to apply.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }


}
