/*
 * Keeps the application context and its ImApplication in static fields, and runs one-time data
 * setup. setContext must come first, because the account getters and initData read the stored
 * ImApplication. initData loads shared reference data once. If the user is logged in, initLogin
 * then loads account, session and group data, connects the cloud messaging SDK on the UI thread,
 * and runs any queued callbacks.
 */
package com.valdevio.im;

import android.content.Context;

import com.valdevio.im.dataFramework.manager.CityManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.manager.ProfessionLabelManager;
import com.valdevio.im.dataFramework.manager.ProfessionManager;
import com.valdevio.im.dataFramework.model.LoginAccount;
import com.valdevio.im.ronglian.EC51.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECInitParams;

import java.util.HashSet;

public class AppManager {

    private static Context mContext=null;
    private static ImApplication imApplication;

    public static Context getContext(){
        return mContext;
    }

    /**
     * Stores the context as given and takes the ImApplication from its application context; when
     * that is another Application type, the stored ImApplication is left as it was.
     */
    public static void setContext(Context applicationContext){
        mContext = applicationContext;
        if(mContext.getApplicationContext() instanceof ImApplication){
            imApplication = (ImApplication) mContext.getApplicationContext();
        }
    }

    public static ImApplication getImApplication(){
        return imApplication;
    }

    public static LoginAccount getCurrentAccount(){
        return imApplication!=null?imApplication.getCurrentAccount():null;
    }

    /**
     * Returns null when no ImApplication is stored or no account is logged in.
     */
    public static String getCurrentAccountId(){
        if(imApplication!=null){
            LoginAccount account = imApplication.getCurrentAccount();
            if(account!=null){
                return account.getKeyId();
            }
        }
        return null;
    }




    private static boolean publicDataInited=false;
    private static boolean loginDataInited = false;


    /**
     * Callbacks waiting for login data setup; the HashSet keeps one entry per Runnable instance
     * and runs them in no fixed order.
     */
    private static HashSet<Runnable> afterInitRuns = new HashSet<>();

    /**
     * 程序启动及登录以后需要初始化的数据
     */
    public static void initData(){

        if(!publicDataInited){ //启动完成初始化的数据
            // The flag is set before the managers run, so a later call skips this block.
            publicDataInited = true;
            IndustryManager.getInstance().init();
            ProfessionManager.getInstance().init();
            ProfessionLabelManager.getInstance().init();
            CityManager.getInstance().init();
        }

        if(!loginDataInited){ //登录后需要初始化的数据
            if(getImApplication().isLogined()){
                // Passing false selects the AUTO login mode for the SDK.
                initLogin(false);
            }
        }
    }


    /**
     * 初始化登录状态后才能加载的数据
     */
    private static void initLogin(final boolean login){
        loginDataInited = true;

        ImAccountManager.getInstance().init();
        ImSessionManager.getInstance().init();
        ImGroupManager.getInstance().init();

        getImApplication().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //连接云通信系统
                SDKCoreHelper.init(getContext(), login? ECInitParams.LoginMode.FORCE_LOGIN:ECInitParams.LoginMode.AUTO);

                //执行初始化完成的后续操作

                for(Runnable r :  afterInitRuns){
                    r.run();
                }
                // The set is cleared after running, so each queued callback runs only once.
                afterInitRuns.clear();

            }
        });

    }




    public void addAfterInitRun(Runnable action){
        // Once login setup has started, the action runs at once on the calling thread instead of
        // being queued.
        if(loginDataInited){
            action.run();
        }else{
            afterInitRuns.add(action);
        }
    }

}
