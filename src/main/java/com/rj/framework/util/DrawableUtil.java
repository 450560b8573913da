package com.rj.framework.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Scales pictures down for sending, and turns bytes, streams and bitmaps into one another.
 */
public class DrawableUtil {

    private static DrawableUtil instance;

    public static synchronized DrawableUtil getInstance() {
        if (instance == null) {
            instance = new DrawableUtil();
        }
        return instance;
    }

    private DrawableUtil() {
    }

    /**
     * Writes the picture at srcPath, scaled down to fit maxWidth x maxHeight (never up), to
     * destPath as a JPEG of the given quality.
     *
     * @return false when the picture can't be read or written
     */
    public boolean zoomPic(String srcPath, String destPath, int maxWidth, int maxHeight, int quality) {
        Bitmap bitmap = zoom(srcPath, maxWidth, maxHeight);
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(destPath);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The picture at filePath scaled down to fit width x height, as Base64 of a JPEG of the given
     * quality; null when it can't be read.
     */
    public String zoomAndCompress64(String filePath, int width, int height, int quality) {
        Bitmap bitmap = zoom(filePath, width, height);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        bitmap.recycle();
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    public Drawable InputStream2Drawable(InputStream is) {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        return bitmap != null ? new BitmapDrawable(Resources.getSystem(), bitmap) : null;
    }

    /**
     * null for null or undecodable bytes.
     */
    public Drawable Bytes2Drawable(byte[] data) {
        return data != null ? InputStream2Drawable(Byte2InputStream(data)) : null;
    }

    public InputStream Byte2InputStream(byte[] data) {
        return new ByteArrayInputStream(data);
    }

    public InputStream Bitmap2InputStream(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return new ByteArrayInputStream(bos.toByteArray());
    }

    /**
     * Decodes path at the coarsest sampling that keeps it at least maxWidth x maxHeight, then
     * scales it to fit inside them.
     */
    private Bitmap zoom(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
