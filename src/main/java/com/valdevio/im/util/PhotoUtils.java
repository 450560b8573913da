/*
 * Loads icons for IIcon items through a two-level cache: getIcon marks the item as loading and
 * hands it to getPhotoFromDisk, which runs on a one-thread pool and looks for a file in the app's
 * files directory named after the URL's last path segment. On a hit the file is decoded there; on
 * a miss the item moves to getPhotoFromUrl on a two-thread pool, which downloads the bytes, writes
 * them under the same file name and decodes them. Results reach the callback on those pool
 * threads, after the item's loading flag is cleared and its icon is set. One shared instance is
 * handed out by getInstance.
 */
package com.valdevio.im.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.rj.framework.util.DrawableUtil;
import com.rj.framework.util.NetTool;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoUtils {

    private static final String TAG = "tag";
    private Context mContext;

    private static final String DataKey = "url";

    /**
     * Created lazily by getInstance; later calls only replace its context.
     */
    private static PhotoUtils instance = null;

    /**
     * One thread, so disk lookups run one after another in submission order.
     */
    private ExecutorService executorService;
    /**
     * Two threads, so at most two downloads run at the same time.
     */
    private ExecutorService executorService2;

    /**
     * Every call stores the application context of the context passed.
     */
    public static PhotoUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoUtils(context);
        } else {
            // The application context is stored rather than the caller's, so an Activity passed
            // here is not kept; the files directory it resolves to does not change.
            instance.mContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Public, so calling it directly builds a separate instance with its own two thread pools
     * instead of the shared one.
     */
    public PhotoUtils(Context context) {
        mContext = context.getApplicationContext();
        executorService = Executors.newFixedThreadPool(1);
        executorService2 = Executors.newFixedThreadPool(2);
    }

    /**
     * 检查是否有该图片缓存
     * @param url
     * @return
     */
    public boolean checkPhoto(String url) {
        boolean result;
        String fileName = getPhotoFileName(url);
        File file = new File(mContext.getFilesDir(), fileName);
        result = file.exists();
        return result;
    }

    /**
     * 获取图片
     * @param item
     * @param defaultDrawable
     * @param callback
     */
    public void getIcon(IIcon item, Drawable defaultDrawable, IImgLoadCallback callback) {
        String url = item.getUrl();
        // With no URL the item is never marked loading; the default is set and reported only when
        // a callback is given.
        if (url == null || url.isEmpty()) {
            if(callback!=null){
                item.setIcon(defaultDrawable);
                callback.onLoad(defaultDrawable, item);
            }
            return;
        }
        // A second request for an item already being loaded gets the default at once instead of
        // queueing another load; the pending load sets the real icon later.
        if(item.isLoading()){
            if(callback!=null){
                item.setIcon(defaultDrawable);
                callback.onLoad(defaultDrawable, item);
            }
            return;
        }

        //动态添加到下载队列
        item.setLoading(true);
        // The flag is set before submitting, so calls arriving while this load is queued take the
        // isLoading branch above.
        getPhotoFromDisk(item, defaultDrawable, callback);
    }

    /**
     * 从磁盘加载图片
     * @param item
     * @param defaultDrawable
     * @param callback
     */
    public void getPhotoFromDisk(final IIcon item, final Drawable defaultDrawable, final IImgLoadCallback callback) {
        executorService.submit(new Runnable() {
            public void run() {
                String fileName = getPhotoFileName(item.getUrl());
                File file = new File(mContext.getFilesDir(), fileName);
                if (file.exists()) {
                    //缓存存在，从本地读取
                    try {
                        InputStream is = new FileInputStream(file);
                        Drawable res = DrawableUtil.getInstance().InputStream2Drawable(is);
                        if(callback != null) {
                            // The loading flag is cleared only inside the callback check; with a
                            // null callback the item stays marked loading and later getIcon calls
                            // return the default.
                            item.setLoading(false);
                            item.setIcon(res);
                            callback.onLoad(res, item);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        if(callback != null) {
                            item.setLoading(false);
                            item.setIcon(defaultDrawable);
                            callback.onLoad(defaultDrawable, item);
                        }
                    }
                } else {
                    //缓存不存在,从网络加载
                    getPhotoFromUrl(item, defaultDrawable, callback);
                }
            }
        });
    }

    /**
     * 从网络加载图片
     * @param item
     * @param defaultDrawable
     * @param callback
     */
    public void getPhotoFromUrl(final IIcon item, final Drawable defaultDrawable, final IImgLoadCallback callback) {
        // Runs as a second hop: the disk thread submits here on a miss and returns, so a slow
        // download does not hold up other disk lookups.
        executorService2.submit(new Runnable() {
            public void run() {
                String url = item.getUrl();
                // Null when the URL is empty or the request throws.
                byte[] data = loadImgData(url);
                if(data != null){
                    // Saving happens before decoding on this same thread, so the file exists even
                    // if decoding the bytes fails.
                    savePhoto(url, data);
                }
                // When the download failed, data is null here and whatever Bytes2Drawable returns
                // for it is passed to the callback unchanged.
                Drawable img = DrawableUtil.getInstance().Bytes2Drawable(data);
                if(callback != null) {
                    item.setLoading(false);
                    item.setIcon(img);
                    callback.onLoad(img, item);
                }
            }
        });
    }

    /*
    * 磁盘保存图片
    * @param key
    * @param data
    * */
    public void savePhoto(String key, byte[] data) {
        // Overwrites any existing file with that name, copying the bytes through a stream in
        // 1024-byte chunks.
        String fileName = getPhotoFileName(key);
        File file = new File(mContext.getFilesDir(), fileName);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = DrawableUtil.getInstance().Byte2InputStream(data);
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while((len =is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            // On an IOException the partly written file is deleted, so checkPhoto and the disk
            // loader never find a truncated entry; the finally block closes both streams again,
            // which is harmless once closed.
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            closeQuietly(os);
            file.delete();
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    /*
    * 磁盘保存图片
    * @param key
    * @param bmp
    * */
    public void savePhoto(String key, Bitmap bmp) {
        // Same copy and cleanup as the byte version; how the bitmap is encoded is decided by
        // Bitmap2InputStream.
        String fileName = getPhotoFileName(key);
        File file = new File(mContext.getFilesDir(), fileName);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = DrawableUtil.getInstance().Bitmap2InputStream(bmp);
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while((len =is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            // The finally block closes the output stream after this flush.
            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            closeQuietly(os);
            file.delete();
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    /*
    * 从网络获取图片
    * @param url
    * */
    public Bitmap getPhoto(String url){
        // Blocks the calling thread and neither reads nor writes the disk cache; any failure,
        // including a null download reaching data.length, is caught and yields null.
        Bitmap bmp = null;
        if(url != null && !url.equals("")){
            try {
                byte[] data = NetTool.getData(url);
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * 下载图片(byte)
     * @param url
     * @return
     */
    public byte[] loadImgData(String url) {
        // Blocking download on the caller's thread; used by getPhotoFromUrl from its pool thread.
        byte[] data = null;
        if (url != null && !url.equals("")) {
            try {
                data = NetTool.getData(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static String getPhotoFileName(String url){
        // A URL with no '/' is used whole as the file name; a null URL throws here.
        int index = url.lastIndexOf('/');
        if(index > -1){
            return url.substring(index + 1);
        }
        return url;
    }

    /**
     * Close errors are printed and otherwise ignored, so cleanup in finally blocks never masks the
     * earlier outcome.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
