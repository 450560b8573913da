/*
 * Sets up the shared Universal Image Loader instance and supplies the display options, size rules
 * and picture compression used elsewhere in the app. init must run first, because it reads the
 * heap limit into memorySize, and that value then drives the cache size, the decode cap from
 * getPictureMaxSize and the lowered upload sizes. Each option getter starts from
 * getBaseOptBuilder, adds placeholders, and adds a rounded or circular displayer when asked. The
 * compress methods resample files into new temp files through DrawableUtil.zoomPic. Their
 * Observable wrappers run that work on the computation scheduler and deliver results on the
 * Android main thread.
 */
package com.valdevio.im.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valdevio.im.AppManager;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.util.MessageEntity.PicDataItem;
import com.valdevio.im.widget.wavefar.camera.CropImageEx;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.rj.framework.exception.StorageException;
import com.rj.framework.util.DrawableUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageLoadUtils {
    public static final String KEY_FILE = "file://";
    public static final String KEY_HTTP = "http://";
    /**
     * Holds the heap limit in whole megabytes once init has run. Before that it keeps the default
     * of 32, so getPictureMaxSize returns the small cap until init is called.
     */
    private static int memorySize = 32;//手机运行内存默认大小 单位M
    /**
     * Passed as the last argument of every zoomPic call in this class.
     */
    public static final int ImageRadix = 80;
    public static final int CLEAR_MOMORY_AUTO = 0;//自动判断清除还是不清除缓存
    public static final int CLEAR_MOMORY_TRUE = 1;//清除缓存
    public static final int CLEAR_MOMORY_FALSE = 2;//不清除缓存

    /**
     * These size fields are public and can change: init lowers ChatPicSize and AttamentPictureSize
     * to 640 on heaps under 64 MB, so read them only after init.
     */
    public static int ChatPicSize = 1280;//缩放后的用户聊天照片的尺寸
    public static int AttamentPictureSize = 1280;//缩放后的图片（如个人主页展示）的尺寸
    public static int UserBackgroundSize = 640;//缩放后的用户背景图尺寸
    public static int PhotoSize = 640;//缩放后的图例尺寸
    public static int HeadImageSize = 360;//缩放后的头像尺寸
    public static int IconSize = 150;//缩放后的消息图片（如消息提醒、消息附件）的尺寸
    public static int ChatPicShowSize = 150;//聊天信息中图片(会话、附件)显示的大小
    /**
     * Compared with the larger side of a target size in clearMemory(width, height).
     */
    public static int ClearMomoryPictureSize = 640;//清除缓存的图片尺寸
    /**
     * Threshold in megabytes for checkAndClearMomory, checked against the device's available
     * memory rather than the app heap.
     */
    private static int minMomorySize = 16;//最小内存尺寸 单位M
    public static int AppMsgPicWidth = 900;//活动显示图片的宽度
    public static int AppMsgPicHeight = 500;//活动显示图片的高度
    public static int ActivityPicWidth = 580;//活动显示图片的宽度
    public static int ActivityPicHeight = 300;//活动显示图片的高度


    public static void init(Context context) {
        // maxMemory is in bytes; dividing by 1024 twice gives whole megabytes, for example
        // 268435456 becomes 256.
        int momory = (int) Runtime.getRuntime().maxMemory();
        memorySize = (int) (momory / 1024.0 / 1024.0);

        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "/hyd_im/pic_temp/");//获取存储目录

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage(13)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .diskCache(new UnlimitedDiskCache(cacheDir))//自定义缓存路径
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        // Must come after memorySize is set above, because getPictureMaxSize reads it; a null
        // result leaves the memory-cache decode size uncapped.
        ImageSize maxSize = getPictureMaxSize();
        if (maxSize != null) {
            builder.memoryCacheExtraOptions(maxSize.getWidth(), maxSize.getHeight());
        }
        // The LRU cache limit in bytes is chosen by heap tier: 20971520 (20 MiB) at 128 MB or
        // more, 13631488 (13 MiB) from 64 to 127 MB, and 5242880 (5 MiB) under 64 MB. For example,
        // a 96 MB heap gets 13 MiB.
        int leng = 20971520;
        if (memorySize < 64) {
            // Small heaps also shrink the chat and attachment upload sizes to 640, which changes
            // the defaults later used by compressPics and compressPicsToAttachment.
            leng = 5242880;
            ChatPicSize = 640;
            AttamentPictureSize = 640;
        } else if (memorySize < 128) {
            leng = 13631488;
        }

        builder.memoryCache(new LruMemoryCache(leng))
                .memoryCacheSize(leng);
        // Initialize ImageLoader with configuration.
        ImageLoaderConfiguration config = builder.build();
        // Both the cache sizing and the LruMemoryCache set here take effect only through this init
        // call on the singleton loader.
        ImageLoader.getInstance().init(config);
    }

    public static long getResidueMomory(Context context) {
        // availMem is the device-wide free memory in bytes, and the division truncates to whole
        // megabytes, so 15.9 MB reads as 15.
        ActivityManager am = ((ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long momory = mi.availMem / 1024 / 1024;
        LogUtil.d("ImageLoadUtils", "Momory:" + momory);
        return momory;
    }

    public static void checkAndClearMomory(Context context) {
        long momory = ImageLoadUtils.getResidueMomory(context);
        // Clears only when fewer than 16 MB remain; at exactly 16 nothing happens.
        if (momory < minMomorySize) {
            ImageLoadUtils.clearMemory();
        }
    }

    /**
     * IN_SAMPLE_INT downsamples by whole powers of two only. The one flag turns on memory caching,
     * disk caching and EXIF orientation together, so passing false disables all three.
     */
    private static DisplayImageOptions.Builder getBaseOptBuilder(boolean cacheInMemory) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT);

        if (cacheInMemory) {
            builder.cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true);
        }
        return builder;
    }

    private static DisplayImageOptions.Builder getNoRoundBaseOptBuilder(boolean cacheInMemory) {
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel. Rounded and
        // circular options skip it so their cut-off corners can stay transparent.
        return getBaseOptBuilder(cacheInMemory)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions getDisplayImageOpt(int loadImagResId, int defaultImaageResId, int roundRadix, boolean cacheInMemory) {
        DisplayImageOptions.Builder builder = null;

        // A rounded request keeps the default bitmap config, because the rounded displayer needs
        // transparency that RGB_565 cannot hold.
        if (roundRadix > 0) {
            builder = getBaseOptBuilder(cacheInMemory);
        } else {
            builder = getNoRoundBaseOptBuilder(cacheInMemory);
        }

        if (loadImagResId > 0) {
            builder.showImageOnLoading(loadImagResId);
        }
        if (defaultImaageResId > 0) {
            builder
                    .showImageForEmptyUri(defaultImaageResId)
                    .showImageOnFail(defaultImaageResId);
        }

        if (roundRadix > 0) {
            // Reads resources from AppManager's context, so this needs the app context to be
            // available when the options are built.
            builder.displayer(new RoundedBitmapDisplayer(AppManager.getContext().getResources().getDimensionPixelOffset(roundRadix)));
        }

        return builder.build();
    }

    public static DisplayImageOptions getServiceProductOpt() {
        return getDisplayImageOpt(R.drawable.default_image, R.drawable.default_image, 0, true);
    }

    public static DisplayImageOptions getServiceProductOpt(int roundRadix) {
        return getDisplayImageOpt(R.drawable.default_image, R.drawable.default_image, roundRadix, true);
    }

    public static DisplayImageOptions getUserOpt() {
        return getUserOpt(R.dimen.icon_radius);
    }

    public static DisplayImageOptions getUserOptNoCache() {
        // Same as getUserOpt except that memory, disk and EXIF handling are all off, so each
        // display fetches again.
        return getDisplayImageOpt(R.drawable.default_user, R.drawable.default_user, R.dimen.icon_radius, false);
    }

    public static DisplayImageOptions getUserOpt(int roundRadix) {
        return getDisplayImageOpt(R.drawable.default_user, R.drawable.default_user, roundRadix, true);
    }

    public static DisplayImageOptions getImageOpt() {
        return getImageOpt(0);
    }

    public static DisplayImageOptions getImageOpt(int roundRadix) {
        return getDisplayImageOpt(R.drawable.default_image, R.drawable.default_image, roundRadix, true);
    }

    public static DisplayImageOptions getDiskImageOpt() {
        // Starts with disk caching on from the base builder; the cacheOnDisk(false) below must
        // come after it to turn disk caching off while keeping memory caching.
        DisplayImageOptions.Builder builder = getNoRoundBaseOptBuilder(true);
        builder.showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .cacheOnDisk(false);
        return builder.build();
    }

    public static DisplayImageOptions getPictureOpt() {
        return getPictureOpt(getPictureMaxSize(), true);
    }

    public static DisplayImageOptions getPictureOpt(boolean cacheInMemory) {
        return getPictureOpt(getPictureMaxSize(), cacheInMemory);
    }

    /**
     * The size is not set per picture: UIL decodes to the view's size, or else to the cap that init
     * sets from getPictureMaxSize. Only the failure placeholder is set, so loading and empty uris
     * show nothing.
     */
    public static DisplayImageOptions getPictureOpt(ImageSize size, boolean cacheInMemory) {
        // The size argument is not used; see the comment above.
        DisplayImageOptions.Builder builder = getNoRoundBaseOptBuilder(cacheInMemory);
        builder.showImageOnFail(R.drawable.icon_pic_error);
        return builder.build();
    }

    /**
     * Decoded to the view's size, or else to the cap that init sets from getPictureMaxSize.
     */
    public static DisplayImageOptions getBlackgroundOpt() {
        DisplayImageOptions.Builder builder = getNoRoundBaseOptBuilder(true);
        builder.showImageOnFail(R.drawable.person_wallpaper);
        builder.showImageForEmptyUri(R.drawable.person_wallpaper);
        return builder.build();
    }

    public static DisplayImageOptions getLinkIconOpt() {
        return getDisplayImageOpt(R.drawable.icon_url, R.drawable.icon_url, R.dimen.icon_small_radius, true);
    }


    public static DisplayImageOptions getPicIconOpt() {
        return getPicIconOpt(0);
    }

    public static DisplayImageOptions getPicIconOpt(int roundRadix) {
        return getDisplayImageOpt(R.drawable.default_image, R.drawable.default_image, roundRadix, true);
    }

    public static DisplayImageOptions getEmptyOpt() {
        return getDisplayImageOpt(0, 0, 0, true);
    }

    public static DisplayImageOptions getGroupOpt() {
        return getDisplayImageOpt(R.drawable.default_group, R.drawable.default_group, R.dimen.icon_radius, true);
    }

    public static DisplayImageOptions getOrgOpt() {
        // Shows default_group while loading but default_org for an empty uri or a failure.
        return getDisplayImageOpt(R.drawable.default_group, R.drawable.default_org, R.dimen.icon_radius, true);
    }

    public static DisplayImageOptions getOrgOptNoCache() {
        return getDisplayImageOpt(R.drawable.default_group, R.drawable.default_org, R.dimen.icon_radius, false);
    }

    public static DisplayImageOptions getCircleOpt() {
        // Uses the full-colour base builder so the circle's outside stays transparent.
        DisplayImageOptions.Builder builder = getBaseOptBuilder(true);
        builder.showImageOnLoading(R.drawable.default_icon_circular);
        builder.showImageForEmptyUri(R.drawable.default_icon_circular)
                .showImageOnFail(R.drawable.default_icon_circular);
        builder.displayer(new CircleBitmapDisplayer());
        return builder.build();
    }

    public static String getShowUri(String uri) {
        if (uri == null || uri.isEmpty()) {
            uri = "";

        } else {
            if (!uri.toLowerCase().startsWith(KEY_HTTP) && !uri.toLowerCase().startsWith("https://")) {
                uri = KEY_FILE + uri;
            }
        }
        return uri;
    }


    public static void setSexIcon(Context context, ImageView imgView, int sex) {
        // Any value other than VCard.SIX_MAN, including unknown codes, shows the women icon.
        if (sex == VCard.SIX_MAN) {//男
            imgView.setImageResource(R.drawable.icon_man);
        } else {//女
            imgView.setImageResource(R.drawable.icon_women);
        }
    }

    public static void clearMemory(int type, int width, int height) {
        // CLEAR_MOMORY_FALSE and any unrecognised flag fall through and clear nothing.
        if (type == CLEAR_MOMORY_AUTO) {
            clearMemory(width, height);
        } else if (type == CLEAR_MOMORY_TRUE) {
            clearMemory();
        }
    }

    public static void clearMemory() {
        ImageLoader.getInstance().clearMemoryCache();
        // Only asks the VM for a collection after the loader drops its cached bitmaps; it does not
        // force one.
        System.gc();
    }


    public static void clearMemory(int width, int height) {
        // Uses the larger side, so 1280x720 gives 1280, which is over 640 and clears; 640x640 does
        // not clear.
        int size = width > height ? width : height;
        if (size > ClearMomoryPictureSize) {
            clearMemory();
        }
    }

    /**
     * For each path this writes two new temp files: one fitted to AttamentPictureSize and one to
     * IconSize (150). They become the attachment's file url and its 150 thumbnail. Null or empty
     * input gives an empty list, while any failed zoom returns null at once and drops the earlier
     * results.
     */
    public static AttachmentList compressPicsToAttachment(Context context, List<String> picPaths) {
        AttachmentList resList = new AttachmentList();
        if (picPaths == null || picPaths.size() == 0) {
            return resList;
        }

        // Drops the memory cache before decoding, whatever the picture sizes.
        clearMemory();

        DrawableUtil drawableUtil = DrawableUtil.getInstance();

        for (String sendImg : picPaths) {
            FileUtils fileUtils = FileUtils.getInstance();

            String newPath = fileUtils.getNewTempPicFileName();
            String icon150 = fileUtils.getNewTempPicFileName();
            if (!drawableUtil.zoomPic(sendImg, newPath, ImageLoadUtils.AttamentPictureSize, ImageLoadUtils.AttamentPictureSize, ImageLoadUtils.ImageRadix)) {
                return null;
            }
            if (!drawableUtil.zoomPic(sendImg, icon150, ImageLoadUtils.IconSize, ImageLoadUtils.IconSize, ImageLoadUtils.ImageRadix)) {
                return null;
            }

            Attachment attachment = new Attachment();
            attachment.setFileUrl(newPath);
            attachment.setFile150(icon150);
            resList.add(attachment);
        }
        return resList;
    }

    public static Observable<AttachmentList> compressPicsToAttachmentObservable(final List<String> picPaths) {
        return Observable.create(new Observable.OnSubscribe<AttachmentList>() {
            @Override
            public void call(Subscriber<? super AttachmentList> subscriber) {
                AttachmentList list = compressPicsToAttachment(AppManager.getContext(), picPaths);
                // Both a null result (a failed zoom) and an empty result (no input paths) become a
                // StorageException, so subscribers never receive an empty list.
                if (list == null || list.isEmpty()) {
                    subscriber.onError(new StorageException());
                } else {
                    subscriber.onNext(list);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public static List<String> compressPics(Context context, List<String> picPaths) {
        return compressPics(picPaths, AttamentPictureSize, AttamentPictureSize, CLEAR_MOMORY_AUTO);
    }

    /**
     * All-or-nothing: it returns one new temp path per input, in order, or null if the input is
     * null or empty or if any single zoom fails.
     */
    public static List<String> compressPics(List<String> picPaths, int width, int height, int clearMomoryFlag) {

        if (picPaths == null || picPaths.isEmpty()) {
            return null;
        }

        clearMemory(clearMomoryFlag, width, height);

        List<String> saveList = new ArrayList<>();

        for (String sendImg : picPaths) {
            String newPath = FileUtils.getInstance().getNewTempPicFileName();
            if (!DrawableUtil.getInstance().zoomPic(sendImg, newPath, width, height, ImageLoadUtils.ImageRadix)) {
                return null;
            }
            saveList.add(newPath);
        }

        return saveList;
    }

    public static Observable<String> compressPictsObservable(final List<String> picPaths, final int width, final int height, final int clearMomoryFlag) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Unlike compressPics, null input is not checked here. Paths are emitted one by
                // one as they are written, so a subscriber may receive some paths before onError.
                clearMemory(clearMomoryFlag, width, height);

                for (String sendImg : picPaths) {
                    String newPath = FileUtils.getInstance().getNewTempPicFileName();
                    if (!DrawableUtil.getInstance().zoomPic(sendImg, newPath, width, height, ImageLoadUtils.ImageRadix)) {
                        subscriber.onError(new StorageException());
                        return;
                    }
                    subscriber.onNext(newPath);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());

    }

    public static String compressPic(Context context, String uri) {
        return compressPic(context, uri, ImageLoadUtils.PhotoSize, ImageLoadUtils.PhotoSize, CLEAR_MOMORY_AUTO);
    }

    public static String compressPic(Context context, String uri, int width, int height) {
        return compressPic(context, uri, width, height, CLEAR_MOMORY_AUTO);
    }

    /**
     * Returns the new temp path, or null when uri is empty or zoomPic fails. The clear-memory flag
     * is handled the same way as in clearMemory(type, width, height).
     */
    public static String compressPic(Context context, String uri, int width, int height, int clearMomoryFlag) {
        if (uri == null || uri.isEmpty()) {
            return null;
        }
        if (clearMomoryFlag == CLEAR_MOMORY_AUTO) {
            clearMemory(width, height);
        } else if (clearMomoryFlag == CLEAR_MOMORY_TRUE) {
            clearMemory();
        }
        String photoPath = FileUtils.getInstance().getNewTempPicFileName();
        boolean res = DrawableUtil.getInstance().zoomPic(uri, photoPath, width, height, ImageLoadUtils.ImageRadix);
        if (!res) {
            photoPath = null;
        }
        return photoPath;
    }

    public static Observable<String> compressPictObservable(final String uri, final int width, final int height, final int clearMomoryFlag) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // A null context is passed; compressPic never reads it. Both an empty uri and a
                // failed zoom end in onError.
                String result = compressPic(null, uri, width, height, clearMomoryFlag);
                if (TextUtils.isEmpty(result)) {
                    subscriber.onError(new StorageException());
                } else {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 裁剪原图的方法
     *
     * @param activity    当前Activity
     * @param originalUri 原图的Uri
     * @param outputUri   输出新图的Uri
     * @param outputX     输出新图的X方向的像素
     * @param outputY     输出新图的Y方向的像素
     * @param requestCode 请求值
     */

    public static void openCutPicture(Activity activity, Uri originalUri, Uri outputUri,
                                      int outputX, int outputY, int requestCode) {
        Intent intent = buildCutPictureIntent(activity, originalUri, outputUri, outputX, outputY, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent buildCutPictureIntent(Context context, Uri originalUri, Uri outputUri,
                                                int outputX, int outputY, int requestCode) {
        // Targets CropImageEx directly. The output pixel size is also used as the aspect ratio, so
        // 360x360 gives a square crop. The extras ask for a JPEG written to outputUri rather than
        // returned as data.
        Intent intent = new Intent(context, CropImageEx.class);
        intent.setDataAndType(originalUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX); // 输出是X方向的比例
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);// 输出X方向的像素
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        return intent;
    }

    /**
     * 裁剪原图的方法
     *
     * @param fragment    当前Fragment
     * @param originalUri 原图的Uri
     * @param outputUri   输出新图的Uri
     * @param outputX     输出新图的X方向的像素
     * @param outputY     输出新图的Y方向的像素
     * @param requestCode 请求值
     */

    public static void openCutPicture(Fragment fragment, Uri originalUri, Uri outputUri,
                                      int outputX, int outputY, int requestCode) {
        // The fragment must be attached, since its activity builds the intent. Starting from the
        // fragment sends the result to the fragment's onActivityResult.
        Intent intent = buildCutPictureIntent(fragment.getActivity(), originalUri, outputUri, outputX, outputY, requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openCutHead(Activity activity, Uri originalUri, Uri outputUri, int requestCode) {
        // Head images are cropped square at HeadImageSize, which is 360.
        openCutPicture(activity, originalUri, outputUri, HeadImageSize, HeadImageSize, requestCode);
    }

    public static void openCutHead(Fragment fragment, Uri originalUri, Uri outputUri, int requestCode) {
        openCutPicture(fragment, originalUri, outputUri, HeadImageSize, HeadImageSize, requestCode);
    }


    public static PicDataItem getPictureSize(String picPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so even large files cost no bitmap memory. If decoding fails,
        // BitmapFactory leaves both dimensions at -1, and those values end up in the result.
        options.inJustDecodeBounds = true; //只获取尺寸不分配内存
        BitmapFactory.decodeFile(picPath, options);
        PicDataItem size = new PicDataItem(options.outWidth, options.outHeight);
        return size;
    }

    public static ImageSize getPictureMaxSize() {
        ImageSize maxSize = null;
        // Caps decoding at 480x480 only on heaps under 64 MB; otherwise it returns null, meaning
        // no cap.
        if (memorySize < 64) {
            maxSize = new ImageSize(480, 480);
        }
        return maxSize;
    }

    public static ImageSize getShowPictureSize(int width, int height) {
        // Either dimension being 0 gives null. Both sides up to 320 are kept, for example 300x200
        // stays 300x200. Both sides up to 960 are halved, so 800x600 becomes 400x300. Anything
        // larger is quartered, so 2000x1000 becomes 500x250.
        if (width == 0 || height == 0) {
            return null;
        }
        ImageSize showSize;
        if (width <= 320 && height <= 320) {
            showSize = new ImageSize(width, height);
        } else if (width <= 960 && height <= 960) {
            showSize = new ImageSize(width / 2, height / 2);
        } else if (width <= 960 && height <= 960) {
            showSize = new ImageSize(320, 320);
        } else {
            showSize = new ImageSize(width / 4, height / 4);
        }
        return showSize;
    }


    public static ImageSize getPictureSmallIconSize() {
        ImageSize showSize = new ImageSize(150, 150);
        return showSize;
    }

    public static ImageSize getOnePictureSize() {
        ImageSize showSize = new ImageSize(250, 250);
        return showSize;
    }

}
