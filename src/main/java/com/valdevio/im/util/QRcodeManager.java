/*
 * Builds and reads the app's QR code links. buildCodeString joins the base path, the cloud.aspx
 * page and mode and id parameters; showQRCode passes that string to QRCodeActivity under the
 * "codeString" extra. action parses a scanned string back. It first checks the host with
 * UrlLinkManager.checkIsOurWeb, then matches the cloud.aspx page against the four TYPE_ constants
 * to open an org, account card, group join or activity signup screen. After that it tries
 * UrlLinkManager.action, and anything still unhandled opens in a browser through
 * LinkUtils.openWeb.
 */
package com.valdevio.im.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valdevio.im.activity.common.QRCodeActivity;
import com.valdevio.im.dataFramework.util.Config;

import java.util.Map;

/**
 * 二维码生成与弹出方法的工具类
 */
public class QRcodeManager {
    /**
     * 组织(织云)
     */
    public static final String TYPE_ORG = "org";
    /**
     * 人员
     */
    public static final String TYPE_USER = "user";
    /**
     * 群组
     */
    public static final String TYPE_GROUP = "group";
    /**
     * 活动报名
     */
    public static final String TYPE_ACTIVITY_SIGNUP = "activitysignup";

    /**
     * 判断并打开二维码
     * @param mContext
     * @param urlString
     */
    public static boolean action(Context mContext, String urlString){
        // res records whether an in-app screen was opened; handled is what gets returned, and it
        // stays true for every non-empty input because unhandled links still go to the browser.
        boolean res = false;
        boolean handled = true;
        if(TextUtils.isEmpty(urlString)){
            handled = false;
        }else {
            // Only the page part is lowercased, so the path test ignores case, while parameters
            // are read from the original string.
            String curPageUrl = CRequest.UrlPage(urlString).toLowerCase();
            if(UrlLinkManager.checkIsOurWeb(curPageUrl)){
                if(curPageUrl.contains(QRCODE_PATH)){
                    Map<String, String> parames = CRequest.URLRequest(urlString, true);
                    String mode = parames.get(QRCODE_KEYVALUE_MODE);
                    // Mode is lowercased so "USER" and "user" both match TYPE_USER; the id is
                    // passed on unchanged.
                    if(mode != null){
                        mode = mode.toLowerCase();
                    }
                    String id = parames.get(QRCODE_KEYVALUE_ID);
                    if(TYPE_ORG.equals(mode)){
                        res = true;
                        LinkUtils.openOrg(mContext, id);
                    }else if(TYPE_USER.equals(mode)){
                        res = true;
                        LinkUtils.openAccountCard(mContext, id);
                    }else if(TYPE_GROUP.equals(mode)){
                        res = true;
                        LinkUtils.openJoinGroup(mContext, id);
                    }else if(TYPE_ACTIVITY_SIGNUP.equals(mode)){
                        res = true;
                        LinkUtils.openOrgActivity(mContext, id, true);
                    }
                }
                // Reached on an accepted host when the page is not cloud.aspx or the mode matches
                // no TYPE_ constant, giving the share-page handler a chance.
                if(!res){
                    res = UrlLinkManager.action(mContext, urlString);
                }
            }
            // Also covers foreign hosts, since res stays false when checkIsOurWeb fails.
            if(!res){
                //未能处理的链接，自动弹出到浏览器，防止二维码跳转到web页面无响应
                LinkUtils.openWeb(mContext, urlString);
            }
        }
        return handled;
    }

    //二维码的url
    public static final String QRCODE_PATH = "cloud.aspx";
    public static final String QRCODE_KEYVALUE_MODE = "mode";
    public static final String QRCODE_KEYVALUE_ID = "id";

    /**
     * Values are appended as given, with no encoding: id "42" and mode "user" give the base path
     * followed by "cloud.aspx?mode=user&id=42", which action can parse back.
     */
    public static String buildCodeString(String id, String mode) {
        StringBuilder url = new StringBuilder();
        url.append(Config.getBasePath()).append(QRCODE_PATH).append("?")
                .append(QRCODE_KEYVALUE_MODE).append("=").append(mode)
                .append("&").append(QRCODE_KEYVALUE_ID).append("=").append(id);
        return url.toString();
    }

    /**
     * 弹出二维码界面，可以生成人员、群组、组织、活动报名的二维码
     * @param mContext
     * @param id
     * @param mode
     */
    public static void showQRCode(Context mContext, String id , String mode) {
        String codeString = buildCodeString(id, mode);
        Intent intent = new Intent(mContext, QRCodeActivity.class);
        intent.putExtra("codeString", codeString);
        mContext.startActivity(intent);
    }
}
