/*
 * Runs a share popup for one ShareEntity. The constructor fills in a missing url, title and
 * description and builds a share URL ending in share=1. show() opens a SharePopWindow whose clicks
 * come back to onShare. Depending on the flag clicked, onShare hands the content to Umeng's
 * ShareAction for WeChat or WeChat Moments, copies the share URL, opens PostMessageActivity with
 * extras chosen by entity type, or picks a chat target and sends a typed message from
 * onActivityResult. close() detaches the result listener and drops the activity and popup, so the
 * instance is finished after it.
 */
package com.valdevio.im.util.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.valdevio.im.AppManager;
import com.valdevio.im.R;
import com.valdevio.im.activity.ActivityBase;
import com.valdevio.im.activity.common.TargetSelectActivity;
import com.valdevio.im.activity.postMessage.PostMessageActivity;
import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.IChatObject;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.Information;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.Post;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dialog.SharePopWindow;
import com.valdevio.im.ronglian.EC51.IMChattingHelper;
import com.valdevio.im.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtil implements ActivityBase.OnActivityResultListeren {

    /**
     * The six single-bit flags below OR'd together: 1|2|4|8|16|32 = 63 = 0b00111111. onShare
     * compares the clicked value with single flags by equality, so each click is expected to carry
     * exactly one bit.
     */
    public static final int SHART_APP_ALL = 0b00111111;
    public static final int SHART_APP_CHAT = 0b00000001;
    public static final int SHART_APP_FRIENDS = 0b00000010;
    public static final int SHART_APP_CONTACT = 0b00000100;
    public static final int SHART_APP_WEIXIN = 0b00001000;
    public static final int SHART_APP_WEIXIN_FRIENDS = 0b00010000;
    public static final int SHART_APP_COPY = 0b00100000;
    /**
     * Host used as Context, for strings, to start activities and to receive results. close() sets
     * it to null.
     */
    private ActivityBase activity;
    /**
     * At most one popup is kept. show() dismisses any earlier one before it creates a new one.
     */
    private SharePopWindow sharePopWindow;
    /**
     * Flag mask from the constructor, passed unchanged to SharePopWindow.
     */
    private int showType;
    /**
     * The caller's entity, changed in place by addDefaultParame, so shareUrl and the fallback
     * title and description are always set once construction finishes.
     */
    private ShareEntity shareEntity;

    /**
     * Compared with shareEntity.getType() in shareToFriendPost and onActivityResult to choose
     * which model class getTag() is cast to. A tag of any other class makes that cast throw.
     */
    public static final int TYPE_DEFAULT = 0;//普通分享内容类型
    public static final int TYPE_ACCOUNT = 1;//分享用户卡片类型
    public static final int TYPE_GROUP = 2;//分享群卡片类型
    public static final int TYPE_ORG = 3;//分享机构卡片类型
    public static final int TYPE_PRODUCT = 4;//分享产品卡片类型
    public static final int TYPE_SERVICEPRODUCT = 5;
    public static final int TYPE_INFORMATION = 6;//分享资讯类型
    public static final int TYPE_APPMSG = 7;//分享消息类型
    public static final int TYPE_ORGACTIVITY = 8;//分享机构活动类型
    public static final int TYPE_ORGINVITA = 9;//分享机构邀请类型


    /**
     * Lets onActivityResult tell the TargetSelectActivity result apart from other results
     * delivered to the same host.
     */
    private static final int requert_code_selectChatTager = 20001;

    /**
     * activity must be assigned before addDefaultParame runs, because the defaults read strings
     * and the about path through it.
     */
    public ShareUtil(ActivityBase activity, ShareEntity entity, int shartappType) {
        this.activity = activity;
        this.shareEntity = entity;
        this.shareEntity = addDefaultParame(this.shareEntity);
        this.showType = shartappType;
    }

    /**
     * Reopening is allowed: the previous popup is dismissed and replaced, so only the newest one
     * calls back into onShare.
     */
    public void show() {
        if (sharePopWindow != null) {
            sharePopWindow.dismiss();
            sharePopWindow = null;
        }
        // The anonymous subclass routes each click to onShare with the clicked flag.
        sharePopWindow = new SharePopWindow(activity, this.showType, this.shareEntity) {
            @Override
            public void onShareClick(int type) {
                ShareUtil.this.onShare(type);
            }
        };
        sharePopWindow.openShare();
    }

    /**
     * Removing the listener first keeps the host from calling back into this instance once
     * activity is null.
     */
    public void close() {
        activity.setOnActivityResultListeren(null);
        activity = null;
        if (sharePopWindow != null) {
            sharePopWindow.dismiss();
            sharePopWindow = null;
        }
    }

    /**
     * Each callback reads the activity field when the platform reports back, not when the share
     * started.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, activity.getString(R.string.tips_share_succeed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, activity.getString(R.string.tips_share_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, activity.getString(R.string.tips_share_cancel), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Values with no case here, such as SHART_APP_CONTACT or SHART_APP_ALL, do nothing and leave
     * the popup open.
     */
    private void onShare(int type) {
        switch (type) {
            // The popup closes at once, but the instance stays alive because selectChatTarget
            // registered it as the host's result listener. The message is sent later in
            // onActivityResult.
            case ShareUtil.SHART_APP_CHAT:
                shareToChat(type, this.shareEntity);
                sharePopWindow.dismiss();
                break;
            // No dismiss is needed here, because shareToFriendPost ends with close(), which
            // dismisses the popup.
            case ShareUtil.SHART_APP_FRIENDS:
                shareToFriendPost();
                break;
            case ShareUtil.SHART_APP_WEIXIN:
                // The image is picked by getImage's priority order. The text is the description,
                // which equals the title when no description was given.
                UMImage image = getImage(this.shareEntity);
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(shareListener)
                        .withTitle(this.shareEntity.getTitle())
                        .withText(this.shareEntity.getDescription())
                        .withTargetUrl(this.shareEntity.getShareUrl())
                        .withMedia(image)
                        .share();
                sharePopWindow.dismiss();
                break;
            // The same payload as the WeChat case, sent to WeChat Moments.
            case ShareUtil.SHART_APP_WEIXIN_FRIENDS:
                image = getImage(this.shareEntity);
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .withTitle(this.shareEntity.getTitle())
                        .withText(this.shareEntity.getDescription())
                        .withTargetUrl(this.shareEntity.getShareUrl())
                        .withMedia(image)
                        .setListenerList()
                        .share();
                sharePopWindow.dismiss();
                break;
            // This copies shareUrl, which carries the share=1 parameter, not the raw url.
            case ShareUtil.SHART_APP_COPY:
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(this.shareEntity.getShareUrl());
                Toast.makeText(activity, R.string.tips_share_copy_succeed, Toast.LENGTH_SHORT).show();
                sharePopWindow.dismiss();
                break;
        }
    }

    /**
     * Fills the extras "type", "url", "title" and "objectId" for PostMessageActivity from the
     * tag's model. TYPE_INFORMATION and TYPE_APPMSG take the image and title from the entity
     * rather than from the model.
     */
    public void shareToFriendPost() {
        Intent postIntent = new Intent(activity, PostMessageActivity.class);
        switch (this.shareEntity.getType()) {
            case TYPE_ACCOUNT:
                ImAccount accountItem = (ImAccount) this.shareEntity.getTag();
                postIntent.putExtra("type", Post.TYPE_USER);
                postIntent.putExtra("url", accountItem.getIcon());
                postIntent.putExtra("title", accountItem.getName());
                postIntent.putExtra("objectId", accountItem.getKeyId());
                break;
            case TYPE_ORG:
                ImOrganization orgItem = (ImOrganization) this.shareEntity.getTag();
                postIntent.putExtra("type", 5);
                postIntent.putExtra("url", orgItem.getHead360());
                postIntent.putExtra("title", orgItem.getName());
                postIntent.putExtra("objectId", orgItem.getKeyId());
                break;
            case TYPE_PRODUCT:
                VCardProduct productItem = (VCardProduct) this.shareEntity.getTag();
                postIntent.putExtra("type", Post.TYPE_PRODUCT);
                postIntent.putExtra("url", productItem.getIcon());
                postIntent.putExtra("title", productItem.getName());
                postIntent.putExtra("objectId", productItem.getKeyId());
                break;
            case TYPE_INFORMATION:
                Information infoItem = (Information) this.shareEntity.getTag();
                postIntent.putExtra("type", Post.TYPE_INFORNATION);
                postIntent.putExtra("url", this.shareEntity.getImageUrl());
                postIntent.putExtra("title", this.shareEntity.getTitle());
                postIntent.putExtra("objectId", infoItem.getKeyId());
                break;
            case TYPE_APPMSG:
                AppMsg appMsg = (AppMsg) this.shareEntity.getTag();
                postIntent.putExtra("type", Post.TYPE_APPMSG);
                postIntent.putExtra("url", this.shareEntity.getImageUrl());
                postIntent.putExtra("title", this.shareEntity.getTitle());
                postIntent.putExtra("objectId", appMsg.getKeyId());
                break;
            case TYPE_ORGACTIVITY:
                OrgActivity orgactivity = (OrgActivity) this.shareEntity.getTag();
                postIntent.putExtra("type", Post.TYPE_ACTIVITY);
                postIntent.putExtra("url", orgactivity.getIcon());
                postIntent.putExtra("title", orgactivity.getName());
                postIntent.putExtra("objectId", orgactivity.getKeyId());
                break;
            // Covers TYPE_DEFAULT, TYPE_GROUP and the other unlisted types. No objectId is sent,
            // only the entity's link, image and title.
            default:
                postIntent.putExtra("type", Post.TYPE_LINK);
                postIntent.putExtra("url", this.shareEntity.getImageUrl());
                postIntent.putExtra("title", this.shareEntity.getTitle());
                postIntent.putExtra("imageurl", this.shareEntity.getUrl());
                break;
        }
        // The activity is started before close(), because close() sets activity to null.
        activity.startActivity(postIntent);
        close();
    }

    /**
     * Only starts target selection. The actual send happens in onActivityResult, which reads
     * this.shareEntity.
     */
    public void shareToChat(int type, ShareEntity shareEntity) {
        selectChatTarget();
    }

    /**
     * The listener is registered before startActivityForResult so that the host's result reaches
     * this instance's onActivityResult.
     */
    private void selectChatTarget() {
        activity.setOnActivityResultListeren(this);
        Intent targetIntent = new Intent(activity, TargetSelectActivity.class);
        targetIntent.putExtra("currentUser", false);
        activity.startActivityForResult(targetIntent, requert_code_selectChatTager);
    }

    /**
     * For this request code, close() runs whatever the outcome, including a cancel or null data,
     * so the listener is removed exactly once. Results with other request codes leave everything
     * registered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requert_code_selectChatTager:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The selector is expected to return the chosen target as a Serializable extra
                    // named "item". If it is missing, nothing is sent and no toast is shown.
                    IChatObject chatTarget = (IChatObject) data.getSerializableExtra("item");
                    //发送给聊天对象
                    if (chatTarget != null) {
                        // Stays false when no branch assigns it. For example, TYPE_ORGINVITA
                        // breaks out at once and the user sees send_error.
                        boolean result = false;
                        switch (this.shareEntity.getType()) {
                            case TYPE_ACCOUNT:
                                ImAccount accountItem = (ImAccount) this.shareEntity.getTag();
                                result = IMChattingHelper.getInstance().sendUserCardMessage(AppManager.getCurrentAccount(), chatTarget, accountItem);
                                break;
                            case TYPE_ORG:
                                ImOrganization orgItem = (ImOrganization) this.shareEntity.getTag();
                                result = IMChattingHelper.getInstance().sendOrgCardMessage(AppManager.getCurrentAccount(), chatTarget, orgItem);
                                break;
                            case TYPE_PRODUCT:
                                VCardProduct productItem = (VCardProduct) this.shareEntity.getTag();
                                result = IMChattingHelper.getInstance().sendProductMessage(AppManager.getCurrentAccount(), chatTarget, productItem);
                                break;
                            case TYPE_INFORMATION:
                                Information infoItem = (Information) this.shareEntity.getTag();
                                result = IMChattingHelper.getInstance().sendInformationMessage(AppManager.getCurrentAccount(), chatTarget, infoItem);
                                break;
                            case TYPE_APPMSG:
                                AppMsg appMsg = (AppMsg) this.shareEntity.getTag();
                                result = IMChattingHelper.getInstance().sendAppMsgMessage(AppManager.getCurrentAccount(), chatTarget, appMsg);
                                break;
                            case TYPE_ORGACTIVITY:
                                OrgActivity orgActivity = (OrgActivity) this.shareEntity.getTag();
                                result = IMChattingHelper.getInstance().sendOrgActivityMessage(chatTarget, orgActivity);
                                break;
                            case TYPE_ORGINVITA:
                                break;
                            // Sends the raw url, without the share=1 suffix, together with the
                            // title and image URL.
                            default:
                                // 普通分享内容类型
                                result = IMChattingHelper.getInstance().sendLinkMessage(AppManager.getCurrentAccount(), chatTarget, this.shareEntity.getUrl(), this.shareEntity.getTitle(), this.shareEntity.getImageUrl());
                                break;
                        }
                        if (result) {
                            ToastUtil.showMessage(R.string.send_succeed);
                        } else {
                            ToastUtil.showMessage(R.string.send_error);
                        }
                    }
                }
                close();
                break;
        }
    }

    /**
     * Tries sources in a fixed order: a positive resource id, then an image object, then a
     * non-empty image URL, then a file, and otherwise the launcher icon. For example, imageRes 0
     * with both imageUrl and imageFile set uses the URL. A null item gives null.
     */
    private UMImage getImage(ShareEntity item) {
        if (item == null) {
            return null;
        } else if (item.getImageRes() > 0) {
            return new UMImage(activity, item.getImageRes());
        } else if (item.getImage() != null) {
            return new UMImage(activity, item.getImage());
        } else if (!TextUtils.isEmpty(item.getImageUrl())) {
            return new UMImage(activity, item.getImageUrl());
        } else if (item.getImageFile() != null) {
            return new UMImage(activity, item.getImageFile());
        } else {
            return new UMImage(activity, R.drawable.ic_launcher);
        }
    }

    /**
     * Both WeChat platforms map to the same label. Any other platform gives an empty string.
     */
    private String getShareName(SHARE_MEDIA platform) {
        if (SHARE_MEDIA.WEIXIN.equals(platform)) {
            return activity.getString(R.string.share_client_weixin);
        } else if (SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform)) {
            return activity.getString(R.string.share_client_weixin);
        } else {
            return "";
        }
    }

    /**
     * Appends share=1 with the right separator, for example "page" becomes "page?share=1" and
     * "page?id=3" becomes "page?id=3&share=1". The description fallback runs after the title
     * fallback, so when both are empty both end up as the app name. A null entity is returned
     * unchanged.
     */
    private ShareEntity addDefaultParame(ShareEntity entity) {
        if (entity != null) {
            if (TextUtils.isEmpty(entity.getUrl())) {
                entity.setUrl(Config.getAbountPath(activity));//设置默认路径
            }
            String shareUrl = entity.getUrl();
            if (!shareUrl.contains("?")) {
                shareUrl += "?";
            } else {
                shareUrl += "&";
            }
            shareUrl = shareUrl + "share=1";//分享路径加参数
            entity.setShareUrl(shareUrl);

            if (TextUtils.isEmpty(entity.getTitle())) {
                entity.setTitle(activity.getString(R.string.app_name));
            }

            if (TextUtils.isEmpty(entity.getDescription())) {
                entity.setDescription(entity.getTitle());
            }

        }
        return entity;
    }
}
