/*
 * Keeps app settings and account data in one private SharedPreferences file shared through static
 * fields. init must run once before getInstance, which throws otherwise. Each setter puts a single
 * value on the shared editor and commits it synchronously; each getter reads with a fixed default:
 * true for the message toggles, auto-login and the first-launch flag, false for the login state, 0
 * for ints and an empty string for strings. Objects are stored as strings produced by
 * StringHelper.toSerializString and rebuilt with toObject, and each object getter falls back to a
 * new default object or null when nothing usable is stored.
 */
package com.valdevio.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdevio.im.dataFramework.model.FeedbackSetting;
import com.valdevio.im.dataFramework.model.LoginAccount;
import com.valdevio.im.dataFramework.model.NewPostMessage;

import com.rj.framework.util.StringHelper;

/**
 * 主要用于保存一些灵活的东西
 */
public class PreferenceUtils {
	/** 保存在手机里面的文件名 */
    public static final String PREFERENCE_NAME = "saveInfo";
    /**
     * Static and set by the constructor, so every method reads the same file once init has run.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * One editor reused by every setter; each setter commits right after its put, so values never
     * wait in the editor.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Set only by init; getInstance refuses to work while it is null.
     */
    private static PreferenceUtils mPreferenceUtils;

    /**
     * Key strings are what is stored on disk; changing the text of one makes previously saved
     * values unreachable.
     */
    private static String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
    private static String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
    private static String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
    private static String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
    private static String SHARED_KEY_SETTING_ACCOUNT = "shared_key_setting_account";
    private static String SHARED_KEY_SETTING_AUTOLOGIN = "shared_key_setting_autologin";
    private static String SHARED_KEY_SETTING_LOGINED = "shared_key_setting_logined";
    private static String SHARED_KEY_SETTING_LOGIN_ACCOUNT = "shared_key_setting_login_account";
    private static String SHARED_KEY_SETTING_LOGIN_PASSWORD = "shared_key_setting_login_pwd";
    /**
     * The push-message time is stored as a string, not a number.
     */
    private static String SHARED_KEY_SETTING_PUSHMESSAGE_LASTTIME = "shared_key_setting_pushmessage_lasttime";

    /*是否是第一次登陆**/
    private static String SHARED_KEY_SETTING_FRIST ="shared_key_setting_first"; 
    
    
    /*【发现】的行业版本号 */
    private static String SHARED_KEY_VERSION_INDUSTRY ="IndustryVersion";
    /*【优惠】 的产品类型版本号*/
    private static String SHARED_KEY_VERSION_PRODUCT_TYPE ="ProductTypeVersion";
    /*【观察】下的广告版本号 */
    private static String SHARED_KEY_VERSION_ADVERSION ="AdVersion";
    /* 【行业】结点的业务版本号 */
    private static String SHARED_KEY_VERSION_PROFESSION ="ProfessionVersion";
    /*【行业】结点的行业标签版本号 */
    private static String SHARED_KEY_VERSION_PROFESSION_LABEL ="ProfessionLabelVersion";
    /*【我的】结点的地区版本号 */
    private static String SHARED_KEY_VERSION_CITY ="CityVersion";
    /*【帖子】结点的动态文章标签*/
    private static String SHARED_KEY_SETTING_NEWPOST="shared_key_setting_newpost";
    /*【独踢】状态 */
    private static String SHARED_KEY_KILLOFF="killoff";
    /*【退出方式】 */
    private static String SHARED_KEY_LOGOUT_TYPE="logoutType";
    
    private static String SOURCE_VERCODE="verCode";
    private static String SOURCE_KEY_FEEDSETTING="feedSetting";
    /**
     * Private, so the static preference and editor fields are only assigned through init.
     */
    private PreferenceUtils(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Synchronized so concurrent first calls build one instance; later calls, even with another
     * context, change nothing.
     */
    public static synchronized void init(Context cxt) {
        if (mPreferenceUtils == null) {
            mPreferenceUtils = new PreferenceUtils(cxt);
        }
    }

    /**
     * Throws RuntimeException when called before init.
     */
    public static PreferenceUtils getInstance() {
        if (mPreferenceUtils == null) {
            throw new RuntimeException("please init first!");
        }

        return mPreferenceUtils;
    }

    /**
     * 设置 【消息提醒】开关
     * @param value
     */
    public void setSettingMsgNotification(boolean value) {
    	// commit() writes synchronously before returning; its boolean result is not read.
    	editor.putBoolean(SHARED_KEY_SETTING_NOTIFICATION, value);
        editor.commit();
    }
    
    /**
     * 获取 【消息提醒】开关
     * @return
     */
    public boolean getSettingMsgNotification() {
        // Defaults to true, so notifications are on until the user switches them off; the sound,
        // vibrate, speaker and auto-login getters follow the same pattern.
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
    }
    
    /**
     * 设置 【声音声效】开关
     * @param value
     */
    public void setSettingMsgSound(boolean value) {
    	editor.putBoolean(SHARED_KEY_SETTING_SOUND, value);
        editor.commit();
    }
    
    /**
     * 获取 【声音声效】开关
     * @return
     */
    public boolean getSettingMsgSound() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
    }
    
    /**
     * 设置 【信息震动】开关
     * @param value
     */
    public void setSettingMsgVibrate(boolean value) {
    	editor.putBoolean(SHARED_KEY_SETTING_VIBRATE, value);
        editor.commit();
    }
    
    /**
     * 获取 【信息震动】开关
     * @return
     */
    public boolean getSettingMsgVibrate() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
    }
    
    /**
     * 设置 【免提提醒】开关
     * @param value
     */
    public void setSettingMsgSpeaker(boolean value) {
    	editor.putBoolean(SHARED_KEY_SETTING_SPEAKER, value);
        editor.commit();
    }
    
    /**
     * 获取 【免提提醒】开关
     * @return
     */
    public boolean getSettingMsgSpeaker() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
    }
    
    /**
     * 设置 【自动登录】开关
     * @param value
     */
    public void setAutoLogin(boolean value) {
    	editor.putBoolean(SHARED_KEY_SETTING_AUTOLOGIN, value);
        editor.commit();
    }
    
    /**
     * 获取 【自动登录】开关
     * @return
     */
    public boolean getAutoLogin() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_AUTOLOGIN, true);
    }
    
    /**
     * 设置用户登录的账户名
     * @param value
     */
    public void setLoginAccount(String value) {
    	editor.putString(SHARED_KEY_SETTING_LOGIN_ACCOUNT, value);
        editor.commit();
    }
    
    /**
     * 获取用户登录的账户名
     * @return
     */
    public String getLoginAccount() {
        // Returns "" when no account name has been stored.
        return mSharedPreferences.getString(SHARED_KEY_SETTING_LOGIN_ACCOUNT, "");
    }
    /*
    * 获取本地存储的密码
    * */
    public String getLoginPassword()
    {
    	return mSharedPreferences.getString(SHARED_KEY_SETTING_LOGIN_PASSWORD, "");
    }

    /*
    *设置登录密码
    * param String value
    * */
    public void setLoginPassword(String value)
    {
    	editor.putString(SHARED_KEY_SETTING_LOGIN_PASSWORD, value);
        editor.commit();
    }
    
    /**
     * 设置用户登录状态
     * @param value
     */
    public void setLogined(boolean value) {
    	editor.putBoolean(SHARED_KEY_SETTING_LOGINED, value);
        editor.commit();
    }
    
    /**
     * 获取用户登录状态 
     * @return
     */
    public boolean getLogined() {
        // Defaults to false, so a fresh install counts as logged out.
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_LOGINED, false);
    }
    
    /**
     * 设置是否 固定安装当前app以来第一次启动成功
     * @param value
     */
    public void setFirst(boolean value){
    	editor.putBoolean(SHARED_KEY_SETTING_FRIST, value);
        editor.commit();
    }
    
    /**
     * 获取安装当前app以来第一次启动的状态  
     * @return
     */
    public boolean isFrist() {
        // Defaults to true: the key is absent on the first launch and stays true until
        // setFirst(false) is called.
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_FRIST, true);
    }
    
    /**
     * 设置推送的离线消息最后一个的创建时间
     * @param value
     */
    public void setPushMessageLastTime(String value) {
    	editor.putString(SHARED_KEY_SETTING_PUSHMESSAGE_LASTTIME, value);
        editor.commit();
    }
    
    /**
     * 获推送的离线消息最后一个的创建时间
     * @return
     */
    public String getPushMessageLastTime() {
        return mSharedPreferences.getString(SHARED_KEY_SETTING_PUSHMESSAGE_LASTTIME, "");
    }
    
    /**
     * 设置对象
     */
    public void setDataUpdateSetting(String keyId,DataUpdateSetting setting) {
    	// If serialization throws, data stays "", and the empty string is still written, which
    	// getSetting treats as nothing stored.
    	String data="";
		try {
			data = StringHelper.toSerializString(setting);
		} catch (Exception e1) {
            e1.printStackTrace();
		}
    	// The key is chosen by the caller and shares the file with the fixed keys above.
    	editor.putString(keyId, data);
        editor.commit();
    }
    
    public DataUpdateSetting getSetting(String keyId) {

        // Never returns null: an absent, empty or unreadable entry yields a new DataUpdateSetting,
        // and a broken entry is left in place.
        String data =  mSharedPreferences.getString(keyId, "");
        Object item = null;
        if (data != null && !data.isEmpty()) {
            try {
                item = StringHelper.toObject(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (item != null) {
            return (DataUpdateSetting) item;
        } else {
            return new DataUpdateSetting();
        }
    }
    
    /**
     * 设置对象
     */
    public void setAccount(LoginAccount account) {
    	String data="";
		try {
			data = StringHelper.toSerializString(account);
		} catch (Exception e1) {
            e1.printStackTrace();
		}
    	editor.putString(SHARED_KEY_SETTING_ACCOUNT, data);
        editor.commit();
    }
    
    /**
     * Returns null when nothing is stored or the entry cannot be rebuilt.
     */
    public LoginAccount getAccount() {

        String data =  mSharedPreferences.getString(SHARED_KEY_SETTING_ACCOUNT, "");
        if (data != null && !data.isEmpty()) {
            try {
            	Object item = StringHelper.toObject(data);
            	if(item!=null)
            	       return (LoginAccount)item;  
                
            } catch (Exception e) {
                e.printStackTrace();
                // The unreadable entry is cleared, so later calls return null at once instead of
                // failing again; the cast is inside the try, so a wrong type is cleared the same
                // way.
                editor.putString(SHARED_KEY_SETTING_ACCOUNT, "");
                editor.commit();
            }
        }
        return null;
    }
    
    /**
     * 设置对象
     */
    public void setNewPostMessage(String accountId,NewPostMessage message){
    	String data="";
		try {
			data = StringHelper.toSerializString(message);
		} catch (Exception e1) {
            e1.printStackTrace();
		}
    	// Each account has its own key, e.g. accountId "42" gives "shared_key_setting_newpost42";
    	// a null accountId is concatenated as "null".
    	editor.putString(SHARED_KEY_SETTING_NEWPOST+accountId, data);
        editor.commit();
    }
    
    public NewPostMessage getNewPostMessage(String accountId) {

        String data =  mSharedPreferences.getString(SHARED_KEY_SETTING_NEWPOST+accountId, "");
        Object item =null;
        if (data!= null && !data.isEmpty()) {
            try {
                item=StringHelper.toObject(data);
            } catch (Exception e) {
                e.printStackTrace();
                // Only this account's entry is cleared; other accounts keep theirs.
                editor.putString(SHARED_KEY_SETTING_NEWPOST+accountId, "");
                editor.commit();
            }
        }

        if (item != null) {
            return (NewPostMessage)item;
        }
        // Unlike getSetting and getFeedbackSetting, no default object is built; callers get null.
        return null;
    }
    
    /**
     * 发现行业版本号
     * param value
     */
    public void setIndustryVersion(int value){
    	// The version getters return 0 while no version has been stored.
    	editor.putInt(SHARED_KEY_VERSION_INDUSTRY, value);
        editor.commit();
    }
    
    public int getIndustryVersion(){
    	return mSharedPreferences.getInt(SHARED_KEY_VERSION_INDUSTRY, 0);
    }

    public int getProductTypeVersion() {
        return mSharedPreferences.getInt(SHARED_KEY_VERSION_PRODUCT_TYPE, 0);
    }

    public void setProductTypeVersion(int value) {
        editor.putInt(SHARED_KEY_VERSION_PRODUCT_TYPE, value);
        editor.commit();
    }

    public void setAdVersion(int value){
    	editor.putInt(SHARED_KEY_VERSION_ADVERSION, value);
        editor.commit();
    }
    
    public int getAdVersion(){
    	return mSharedPreferences.getInt(SHARED_KEY_VERSION_ADVERSION, 0);
    }
    
    public void setProfessionVersion(int value){
    	editor.putInt(SHARED_KEY_VERSION_PROFESSION, value);
        editor.commit();
    }
    
    public int getProfessionVersion(){
    	return mSharedPreferences.getInt(SHARED_KEY_VERSION_PROFESSION, 0);
    }
    
    public void setProfessionLabelVersion(int value){
    	editor.putInt(SHARED_KEY_VERSION_PROFESSION_LABEL, value);
        editor.commit();
    }
    
    public int getProfessionLabelVersion(){
    	return mSharedPreferences.getInt(SHARED_KEY_VERSION_PROFESSION_LABEL, 0);
    }
    
    public void setCityVersion(int value){
    	editor.putInt(SHARED_KEY_VERSION_CITY, value);
        editor.commit();
    }
    
    public int getCityVersion(){
    	return mSharedPreferences.getInt(SHARED_KEY_VERSION_CITY, 0);
    }
    
    /**
     * 注销类型
     * @param type
     */
    public void setLogoutType(int type){
    	editor.putInt(SHARED_KEY_LOGOUT_TYPE, type);
        editor.commit();
    }
    
     /**
     * 获取当前注销类型
     * @return
     */
    public int getLogoutType(){
    	// Returns 0 when no logout type has been stored.
    	return mSharedPreferences.getInt(SHARED_KEY_LOGOUT_TYPE,0);
    }
    
    /**
     * 最近一次 重启后 存储的versioncode
     * @param value
     */
    public void setVerCode(int value){
    	// Stored as given; the getter returns 0 before the first call.
    	editor.putInt(SOURCE_VERCODE, value);
        editor.commit();
    }
    
    public int getVerCode(){
    	return mSharedPreferences.getInt(SOURCE_VERCODE, 0);
    }
    
    /**
     * 反馈设置 见对象
     * @param setting
     */
    public void setFeedbackSetting(FeedbackSetting setting){
    	// Serialization failure writes "", which getFeedbackSetting turns into a new default
    	// object.
    	String data="";
		try {
			data = StringHelper.toSerializString(setting);
		} catch (Exception e1) {
            e1.printStackTrace();
		}
    	editor.putString(SOURCE_KEY_FEEDSETTING, data);
        editor.commit();
    }
    /**
     * Never returns null: an absent or unreadable entry yields a new FeedbackSetting, and the
     * stored string is not cleared.
     */
    public FeedbackSetting getFeedbackSetting(){
    	
    	 String data =  mSharedPreferences.getString(SOURCE_KEY_FEEDSETTING, "");
    	 Object item =null;
         if (data != null && !data.isEmpty()) {
             try {
            	 item= StringHelper.toObject(data);
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }

         if (item != null) {
             return (FeedbackSetting)item;
         } else {
             return new FeedbackSetting();
         }
    }
}
