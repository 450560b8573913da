package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share's platforms (com.umeng.socialize.bean.SHARE_MEDIA): WeChat chat and
 * WeChat moments.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
