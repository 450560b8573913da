package com.umeng.socialize;

/**
 * Stand-in for Umeng share's platform settings (com.umeng.socialize.PlatformConfig). There is no
 * share service here to hand the WeChat keys to.
 */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
