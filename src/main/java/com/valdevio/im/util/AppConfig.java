/*
 * Holds app-wide settings: corner radii for avatars and chat images, storage path fragments,
 * paging and input limits, picture and recording limits, and the keys for the app, WeChat and SMS
 * services. The getters return the non-test app key, token, WeChat id and WeChat secret.
 */
package com.valdevio.im.util;

public class AppConfig {

    public static final int RADIX = 20;//聊天,联系人等界面头像圆角值
    public static final int ChatImageRadix = 80;//图片圆角值

    /**
     * VOICE_PATH and FILE_PATH hold the same string, so code that joins either one to the same
     * base directory gets one folder.
     */
    public static final String DOWNLOAD_PATH = "/hyd_im/download/";
    public static final String VOICE_PATH = "/hyd_im/files/";//语音文件
    public static final String PICTURE_TEMP_PATH = "/hyd_im/pic_temp/";//图片缓存
    public static final String PICTURE_PATH = "/hyd_im/picture/";//头像及图片
    public static final String FILE_PATH = "/hyd_im/files/";//文件缓存
    //缓存各模块的数据
    public static final String TEMP_PATH = "/hyd_im/temp";
    private static final String APPKEY_TEST = "YOUR_APP_KEY_TEST";
    private static final String APPTOKEN_TEST = "YOUR_APP_TOKEN_TEST";
    private static final String APPKEY = "YOUR_APP_KEY";
    private static final String APPTOKEN = "YOUR_APP_TOKEN";
    private static final String WEIXIN_APPSECRET_TEST = "YOUR_WEIXIN_APPSECRET_TEST";

    private static final String WEIXIN_APPID_TEST = "YOUR_WEIXIN_APPID_TEST";
    private static final String WEIXIN_APPSECRET = "YOUR_WEIXIN_APPSECRET";

    private static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
    /**
     * These limits are public, static and not final, so any code can change them at runtime for
     * the whole process.
     */
    public static int DefindLableMaxCount = 5;
    public static int ProfessionLableMaxCount = 5;

    public static int ChatPageSize = 20;
    public static int InputMaxCount = 200;
    public static int SearchPageSize = 10;

    public static int SearchPageSizeEmpty = 50;

    // 短信参数
    public static String SMAPPKEY = "YOUR_SMS_APP_KEY";
    public static String SMAPPSECRET = "YOUR_SMS_APP_SECRET";
    public static boolean SMSTEST = false;


    public static int ProductMaxCount = 10;//产品添加图片张数
    public static int AccountPicMaxCount = 16;//个人信息图片最大张数

    public static int TiebaPicSize=9;//晒圈图片选择张数
    public static int TiebaAudioSize=9;//晒圈音频选择张数
    public static int TiebaRecordMinTime = 1;//晒圈录音时间不能小于1秒钟
    public static int TiebaRecordMaxTime=300; //晒圈录音时间不能超过5分钟

    /**
     * Each getter returns the non-test constant; none of them selects a _TEST value.
     */
    public static String getWeiXinAppid() {
        return WEIXIN_APPID;
    }

    public static String getWeixinAppsecret() {
        return WEIXIN_APPSECRET;
    }


    public static final int SoundMessageTimeInterval = 3000;

    public static String getAppKey() {
        return APPKEY;
    }

    public static String getAppToken() {
        return APPTOKEN;
    }
}
