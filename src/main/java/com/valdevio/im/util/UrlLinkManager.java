/*
 * Builds share URLs for the app's web pages and routes incoming links that point at them. Each
 * get...Url method starts a ParameBuilder that already holds the language parameter and adds its
 * own ids. It returns Config.getBasePath() + page path + "?" + the joined parameters. action
 * recognises the topic share page on an accepted host and opens TiebaDetailActivity.
 * checkIsOurWeb, used by action and by QRcodeManager, decides whether a URL's host is
 * Config.WEBSIDE or one of its subdomains.
 */
package com.valdevio.im.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valdevio.im.R;
import com.valdevio.im.activity.social.TiebaDetailActivity;
import com.valdevio.im.dataFramework.util.Config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * url 链接管理
 */
public class UrlLinkManager {
    private final static String TAG = "UrlLinkManager";

    /**
     * Read from string resources, so the value follows the resource set selected for the device
     * locale.
     */
    public static String getLanguage(Context mContext) {
        return mContext.getString(R.string.language);
    }

    /**
     * Every builder starts with the language entry, so every share URL built here carries it.
     */
    private static ParameBuilder getBaseParame(Context mContext) {
        ParameBuilder parames = new ParameBuilder();
        parames.add(KEYVALUE_LANGUAGE, getLanguage(mContext));

        return parames;
    }
    //-----------------------------------------------------------
    //  通用参数
    //-----------------------------------------------------------
    public static final String KEYVALUE_LANGUAGE = "language";

    //-----------------------------------------------------------
    //  帖吧
    //-----------------------------------------------------------
    /**
     * 分享帖子的路径
     */
    public static final String TIEBA_PATH = "appPage/WXTopic.aspx";
    /**
     * 参数 帖子id
     */
    public static final String TIEBA_KEYVALUE_KEYID = "topicid";

    /**
     * 获取分享的网页路径
     */
    public static String getTiebaShareUrl(Context context, String keyId) {
        // For keyId "7" the result is the base path, then "appPage/WXTopic.aspx?", then the
        // language and topicid=7 entries joined by "&" in whatever order the HashMap yields.
        ParameBuilder parameBuilder = getBaseParame(context);
        parameBuilder.add(TIEBA_KEYVALUE_KEYID, keyId);

        return Config.getBasePath() + TIEBA_PATH + "?"  + parameBuilder.toString();
    }

    /**
     * url 跳转处理
     */
    public static boolean action(Context context, String url) {
        boolean res = false;
        if (!TextUtils.isEmpty(url)) {
            LogUtil.d(TAG, "action:" + url);

            // Only the lowercased page part is matched, so the path test ignores case; parameters
            // still come from the full original URL.
            String curPageUrl = CRequest.UrlPage(url).toLowerCase();
            if (checkIsOurWeb(curPageUrl)) {
                // TIEBA_PATH is lowercased here because the constant has mixed case while
                // curPageUrl is all lowercase.
                if (curPageUrl.contains(TIEBA_PATH.toLowerCase())) {
                    Map<String, String> parames = CRequest.URLRequest(url, true);
                    //提取自己想要的数据
                    String keyId = parames.get(TIEBA_KEYVALUE_KEYID.toLowerCase());
                    LogUtil.d(TAG, "action:keyid:" + keyId);
                    Intent intent = new Intent(context, TiebaDetailActivity.class);
                    // The topic id is passed under the extra name "orgId", so the receiving
                    // activity must read that key.
                    intent.putExtra("orgId", keyId);
                    context.startActivity(intent);
                    // Only this branch returns true; any other page or host returns false so
                    // QRcodeManager.action can fall back to the browser.
                    res = true;
                }
            }
        }

        return res;
    }
    //-----------------------------------------------------------
    //  织云
    //-----------------------------------------------------------
    public static final String ORG_PATH = "AppPage/XWOrgInfo.aspx";
    public static final String ORG_KEYVALUE_KEYID = "orgId";

    public static String getOrgShareUrl(Context context, String orgId) {
        ParameBuilder parameBuilder = getBaseParame(context);
        parameBuilder.add(ORG_KEYVALUE_KEYID, orgId);

        return Config.getBasePath() + ORG_PATH + "?"  + parameBuilder.toString();
    }

    //-----------------------------------------------------------
    //  人员
    //-----------------------------------------------------------
    public static final String USER_PATH = "AppPage/XWUserInfo.aspx";
    public static final String USER_KEYVALUE_USERID = "userid";
    public static final String USER_KEYVALUE_MYID = "myid";

    public static String getUserShareUrl(Context context, String userid, String myid) {
        ParameBuilder parameBuilder = getBaseParame(context);
        parameBuilder.add(USER_KEYVALUE_USERID, userid);
        parameBuilder.add(USER_KEYVALUE_MYID, myid);

        return Config.getBasePath() + USER_PATH + "?"  + parameBuilder.toString();
    }
    //-----------------------------------------------------------
    //  活动报名
    //-----------------------------------------------------------
    public static final String ACTIVITY_PATH = "AppPage/WXActivity.aspx";
    public static final String ACTIVITY_KEYVALUE_KEYID = "keyid";

    public static String getOrgActivityUrl(Context context, String keyid) {
        ParameBuilder parameBuilder = getBaseParame(context);
        parameBuilder.add(ACTIVITY_KEYVALUE_KEYID, keyid);

        return Config.getBasePath() + ACTIVITY_PATH + "?"  + parameBuilder.toString();
    }
    //-----------------------------------------------------------
    //  商品
    //-----------------------------------------------------------
    public static final String PRODUCT_PATH = "AppPage/wxproduct.aspx";
    public static final String PRODUCT_KEYVALUE_KEYID = "productid";

    public static String getProductUrl(Context context, String keyid) {
        ParameBuilder parameBuilder = getBaseParame(context);
        parameBuilder.add(PRODUCT_KEYVALUE_KEYID, keyid);

        return Config.getBasePath() + PRODUCT_PATH + "?"  + parameBuilder.toString();
    }
    //-----------------------------------------------------------
    //  加入组织的页面
    //-----------------------------------------------------------
    public static final String ORG_INVITE_PATH = "AppPage/WXOrgInvite.aspx";
    public static final String ORG_INVITE_KEYVALUE_ORGID = "orgid";
    public static final String ORG_INVITE_KEYVALUE_USERID = "userid";

    public static String getOrgInviteUrl(Context context, String orgid, String userid) {
        ParameBuilder parameBuilder = getBaseParame(context);
        parameBuilder.add(ORG_INVITE_KEYVALUE_ORGID, orgid);
        parameBuilder.add(ORG_INVITE_KEYVALUE_USERID, userid);

        return Config.getBasePath() + ORG_INVITE_PATH + "?"  + parameBuilder.toString();
    }
    //-----------------------------------------------------------
    //  检查
    //-----------------------------------------------------------
    public static boolean checkIsOurWeb(String urlString) {
        boolean isOurWeb = false;
        // Null or empty input, or an empty website part, gives false.
        if (!TextUtils.isEmpty(urlString)) {
            // The website part is lowercased before the host is taken, so a match needs
            // Config.WEBSIDE in lowercase.
            String curWebSite = CRequest.getWebside(urlString).toLowerCase();
            if (!TextUtils.isEmpty(curWebSite)) {
                String host = getHostName(curWebSite);
                // The leading dot admits subdomains such as "m." + WEBSIDE, while rejecting a host
                // like "x" + WEBSIDE that only shares the trailing letters.
                isOurWeb = host.equals(Config.WEBSIDE) || host.endsWith("." + Config.WEBSIDE);
            }
        }
        return isOurWeb;
    }

    private static String getHostName(String webSite) {
        String host = webSite;
        int schemeEnd = host.indexOf("://");
        if (schemeEnd >= 0) {
            host = host.substring(schemeEnd + 3);
        }
        for (char c : new char[]{'/', '\\', '?', '#'}) {
            int end = host.indexOf(c);
            if (end >= 0) {
                host = host.substring(0, end);
            }
        }
        int userInfoEnd = host.lastIndexOf('@');
        if (userInfoEnd >= 0) {
            host = host.substring(userInfoEnd + 1);
        }
        int portStart = host.indexOf(':');
        if (portStart >= 0) {
            host = host.substring(0, portStart);
        }
        return host;
    }

    /**
     * 参数生成器
     */
    private static class ParameBuilder {
        /**
         * A HashMap, so the parameter order in the output is not fixed, and adding a key twice
         * keeps only the last value.
         */
        private HashMap<String, Object> parames = new HashMap<>();

        public ParameBuilder() {

        }

        public void add(String key, Object val) {
            parames.put(key, val);
        }

        @Override
        public String toString() {            // 遍历所有的键值
            StringBuilder sb = new StringBuilder();
            Iterator<Map.Entry<String, Object>> iter = parames.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                // Keys and values are written as given, with no URL encoding; a null value appears
                // as the text "null".
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }

            //利用StringBuilder的deleteCharAt()方法删除字符串末尾的&
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() -1);
            }

            return sb.toString();
        }
    }
}
