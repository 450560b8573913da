/*
 * Centralizes the server endpoints and app-wide settings for the client. getBasePath picks one of
 * three base URLs from the compile-time buildType, and every path getter appends a fixed service
 * or page path to that base, so changing buildType redirects all of them at once. A few getters
 * also take a key id or read the language string resource from a Context to build a query string.
 * The rest of the class holds constants: timing intervals in milliseconds, names of local ID data
 * files, the default package file name and a backup flag.
 */
package com.valdevio.im.dataFramework.util;

import android.content.Context;

import com.valdevio.im.R;

public class Config {

    //构建类型：测试版、内测版、发布版
    public static final int buildType = 2;
    public static final int BUTILD_TYPE_TEST = 0; //测试版
    public static final int BUTILD_TYPE_BETA = 1; //内测版
    public static final int BUTILD_TYPE_RELEASE = 2; //发布版

    private static final String PATH_BASE_TEST = "http://test.vendor.example/";
    private static final String PATH_BASE_BETA = "http://beta.vendor.example/";
    private static final String PATH_BASE = "http://im.vendor.example/";
    /**
     * Relative paths have no leading slash because each base path already ends with a slash and
     * the two are joined by plain concatenation.
     */
    public static final String PATH_IMAGEUPLOAD = "appservice/ImageUpload.ashx";
    public static final String PATH_ACTIVITY = "appservice/ActivityService.ashx";
    public static final String PATH_APPSERVICE = "appservice/userservice.ashx";
    public static final String PATH_FRIENDSERVICE = "appservice/FriendsService.ashx";
    public static final String PATH_VCARDSERVICE = "appservice/VcardService.ashx";
    public static final String PATH_GROUPSERVICE = "appservice/GroupService.ashx";
    public static final String PATH_DONWLOADAPP = "download/AppDownload.aspx";
    public static final String PATH_COMMONSERVICE = "appservice/CommonService.ashx";
    public static final String PATH_ORG = "appservice/OrganizationService.ashx";
    public static final String PATH_ORGCONTROPATH = "appservice/OrganizationControlService.ashx";
    public static final String SOCIAL_PATH = "appservice/socialservice.ashx";
    public static final String PATH_SERVICEPRODUCTPATH="appservice/ServiceProductService.ashx";
    public static final String PATH_SERVICEPRODUCTPAGE ="Template/ServiceProduct.aspx?keyId=";

    /**
     * Maps buildType to one of the three base URLs; the empty initial value is always overwritten
     * by one of the switch branches.
     */
    public static String getBasePath() {
        String basePath = "";
        // buildType must match one of the BUTILD_TYPE constants to pick a specific server set;
        // with the current value 2, every getter resolves against the release base.
        switch (buildType) {
            case BUTILD_TYPE_TEST:
                basePath = PATH_BASE_TEST;
                break;
            case BUTILD_TYPE_BETA:
                basePath = PATH_BASE_BETA;
                break;
            case BUTILD_TYPE_RELEASE:
                basePath = PATH_BASE;
                break;
            // An unknown buildType such as 5 still falls back to the release base, so callers
            // never receive the empty initial string.
            default:
                basePath = PATH_BASE;
                break;
        }
        return basePath;
    }

    //网站默认的APP路径
    public static String getAppServicePath() {
        // For example, with buildType 0 this returns the test base followed by
        // appservice/userservice.ashx.
        return getBasePath() + PATH_APPSERVICE;
    }

    public static String getFriendPath() {
        return getBasePath() + PATH_FRIENDSERVICE;
    }

    public static String getImageUploadPath() {
        return getBasePath() + PATH_IMAGEUPLOAD;
    }

    public static String getGroupPath() {
        return getBasePath() + PATH_GROUPSERVICE;
    }

    public static String getVCardPath() {
        return getBasePath() + PATH_VCARDSERVICE;
    }

    public static String getAttachmentPath() {
        // Resolves to the same upload handler as getImageUploadPath.
        return getBasePath() + PATH_IMAGEUPLOAD;
    }

    public static String getNewsPath(String keyid) {
        // The key id is appended exactly as given after keyId=, with no encoding done here.
        return getBasePath() + "Template/Msg.aspx?keyId=" + keyid;
    }
    public static String getInformationPath(String keyid) {
        return getBasePath() + "Template/Information.aspx?keyId=" + keyid;
    }
    public static String getCommonPath() {
        return getBasePath() + PATH_COMMONSERVICE;
    }

    public static String getOrgActivityPath() {
        return getBasePath() + PATH_ACTIVITY;
    }
    public static String getOrgPath() {
        return getBasePath() + PATH_ORG;
    }
    public static String getQRcodePath() {
        return getBasePath() + "cloud.aspx";
    }

    public static String getServiceProductPath() {
            return getBasePath() +  PATH_SERVICEPRODUCTPATH;
    }
    public static String getOrderPath() {
            // Returns the same service product handler as getServiceProductPath.
            return getBasePath() +  PATH_SERVICEPRODUCTPATH;
    }
    public static String getServiceProductPagePath() {
        // The result ends with keyId=, so the caller appends the product key to complete the page
        // address.
        return getBasePath() +  PATH_SERVICEPRODUCTPAGE;
    }

    public static String getSocialPath() {
        return getBasePath() + SOCIAL_PATH;
    }

    public static final int NewsCount = 5;
    /**
     * Intervals are in milliseconds, and the long suffix on the last factor makes the product a
     * long; for example, 20 * 1000l is 20000 ms.
     */
    public static final long SERVICE_UPLOADDATA = 20 * 1000l; //上传好友数据时间间隔20s
    public static final long SERVICE_START_DELAY_SHORT = 2 * 1000l; //服务启动延迟2秒
    public static final long SERVICE_START_DELAY_MIDDLE = 5 * 1000l; //服务启动延迟5秒
    public static final long SERVICE_START_DELAY_LONG = 10 * 1000l; //服务启动延迟10秒

    public static final long SERVICE_LOAD_TIME_LONG = 10 * 60 * 1000l; //10分钟

    /**
     * 3 * 60 * 1000 gives 180000 ms, the same value DataCacheManager uses as its default expiry
     * window.
     */
    public static final long SERVICE_LOADDATA_PERIOD = 3 * 60 * 1000l; //3分钟

    public static final long SERVICE_APPNEWS_LOAD = 1 * 60 * 1000l; //1分钟
    public static final long SERVICE_FRIEND_LOAD = 30 * 1000l; //30秒

    public static final String FRIEND_DATA_RECEIVER = "friend_data_reciver";

    //行业ID文件名字
    public static final String INDUSTRY_FILENAME = "Industry.txt";
    //城市ID文件名字
    public static final String CITY_FILENAME = "City.txt";
    //职业ID文件名字
    public static final String PROFESSION_FILENAME = "Profession.txt";
    //标签ID文件名字
    public static final String PROFESSION_LABEL_FILENAME = "ProfessionLabel.txt";
    //产品分类ID文件名字
    public static final String PRODUCTTYPE_FILENAME = "ProductType.txt";

    //默认的App文件名字
    public final static String DefaultAppName = "CloudOrg.apk";

    //网站名字
    public final static String WEBSIDE = "vendor.example";

    //是否保存好友数据，备份
    public static final boolean SaveFriendData = false;

    public static String getAbountPath(Context context){
        // The language query value comes from the language string resource, so it follows
        // whichever resource set Android selects for the current configuration.
        return getBasePath() + "AppPage/about.aspx?language=" + context.getString(R.string.language);
    }
    public static String getAgreementPath(Context context){
        return getBasePath() + "Doc/Protocol.aspx?language=" + context.getString(R.string.language);
    }

    public static String getOrgConstitutionPath(Context context, String keyId) {
        // Builds the page address from keyId alone, using a query parameter spelled KeyId with a
        // capital K.
        return getBasePath() + "Template/OrgConstitution.aspx?KeyId=" + keyId;
    }

    public static String getServiceProductOrderPath() {
            return getBasePath()+"AppPage/Order.aspx";
    }
    public static String getServiceProductOrderDetailPath() {
        return getBasePath()+"AppPage/OrderDetail.aspx";
    }

    public static String getOrgControlPath(){
        return getBasePath() + PATH_ORGCONTROPATH;

    }

    public static String getDownloadAppPath(){
        return getBasePath() + PATH_DONWLOADAPP;

    }

}
