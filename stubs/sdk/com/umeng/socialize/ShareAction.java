package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for Umeng share's share request (com.umeng.socialize.ShareAction). There is no share
 * service here: share() hands the title, text and link to the device's WeChat app
 * (com.tencent.mm, a text share to a chat or, for WEIXIN_CIRCLE, to the moments) and reports
 * onResult; without WeChat on the device it reports what the service reports then, onError with
 * the reason. Reports come on the main thread.
 */
public class ShareAction {

    /** WeChat's package; the extra names the platform (SHARE_MEDIA's name) the share is for. */
    public static final String WECHAT = "com.tencent.mm";
    public static final String EXTRA_PLATFORM = "platform";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String title = "";
    private String text = "";
    private String url = "";

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        return this;
    }

    public void share() {
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(WECHAT).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text + "\n" + url)
                .putExtra(EXTRA_PLATFORM, target.name());
        final boolean installed = send.resolveActivity(activity.getPackageManager()) != null;
        if (installed) {
            activity.startActivity(send);
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (installed) {
                    listener.onResult(target);
                } else {
                    listener.onError(target, new IllegalStateException("WeChat is not installed"));
                }
            }
        });
    }
}
