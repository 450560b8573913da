package com.valdevio.im.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The app's folders on the external storage (the paths of AppConfig) and the file work done on
 * them: temp pictures for the camera and the crop, local names for downloaded pictures and voices,
 * copies, sampled decodes and the voice length of an AMR file.
 */
public class FileUtils {

    private static final String TEMP_PIC_NAME = "temp_pic.jpg";

    /**
     * Bytes of an AMR-NB frame by its mode (header byte included); a frame is 20 ms of sound.
     */
    private static final int[] AMR_FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
    private static final String AMR_HEADER = "#!AMR\n";

    private static FileUtils instance;

    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    private FileUtils() {
    }

    /**
     * The folder at path under the external storage, made when missing; null when it can't be.
     */
    private static File getDirectory(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * Hex MD5 of text, used to make file names.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return String.valueOf(text.hashCode());
        }
    }

    /**
     * The extension of a file name, path or URL without the dot ("amr"), or "" when it has none.
     */
    public static String getExtensionName(String name) {
        String ext = getExtension(name);
        return ext.length() > 0 ? ext.substring(1) : ext;
    }

    /**
     * The extension of a file name, path or URL with its dot (".amr"), or "" when it has none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot);
    }

    /**
     * The length in seconds of the AMR-NB sound at path, counted from its frames; 0 when it can't
     * be read.
     */
    public static int calculateVoiceTime(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] header = new byte[AMR_HEADER.length()];
            if (in.read(header) != header.length || !AMR_HEADER.equals(new String(header, "ISO-8859-1"))) {
                return 0;
            }
            long frames = 0;
            int toc;
            while ((toc = in.read()) != -1) {
                long skip = AMR_FRAME_SIZES[(toc >> 3) & 0x0f] - 1;
                if (in.skip(skip) < skip) {
                    break;
                }
                frames++;
            }
            return (int) (frames * 20 / 1000);
        } catch (IOException e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The temp folder; pictures are made and cropped here.
     */
    public String getTempPath() {
        File dir = getDirectory(AppConfig.TEMP_PATH);
        return dir != null ? dir.getAbsolutePath() : null;
    }

    /**
     * A new, unused picture path in the temp folder.
     */
    public String getNewTempPicFileName() {
        return new File(getTempPath(), UUID.randomUUID().toString() + ".jpg").getAbsolutePath();
    }

    /**
     * The temp picture that the camera and the crop write into.
     *
     * @param name its name, or null for the default temp picture
     * @param mkdir whether its folder is made when missing
     * @return the file, or null when there is no folder for it
     */
    public File getTempFile(String name, boolean mkdir) {
        File dir = mkdir ? getDirectory(AppConfig.TEMP_PATH)
                : new File(Environment.getExternalStorageDirectory(), AppConfig.TEMP_PATH);
        if (dir == null) {
            return null;
        }
        return new File(dir, name != null ? name : TEMP_PIC_NAME);
    }

    public Uri getTempPicUri() {
        return Uri.fromFile(getTempFile(null, true));
    }

    public boolean deleteFile(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        File file = new File(uri.getPath());
        return file.exists() && file.delete();
    }

    /**
     * The folder pictures are saved to, ending with a separator.
     */
    public String getPictureDirectory() {
        File dir = getDirectory(AppConfig.PICTURE_PATH);
        return (dir != null ? dir : new File(Environment.getExternalStorageDirectory(), AppConfig.PICTURE_PATH))
                .getAbsolutePath() + File.separator;
    }

    public File getVoiceDirectory() {
        return getDirectory(AppConfig.VOICE_PATH);
    }

    public File getFileDirectory() {
        return getDirectory(AppConfig.FILE_PATH);
    }

    /**
     * The folder, under the external storage, that downloads of the app go to.
     */
    public String getDownloadPath() {
        getDirectory(AppConfig.DOWNLOAD_PATH);
        return AppConfig.DOWNLOAD_PATH;
    }

    /**
     * The local path a voice at url is kept under.
     */
    public String getVoiceFileName(String url) {
        return new File(getVoiceDirectory(), md5(url) + getExtension(url)).getAbsolutePath();
    }

    /**
     * The local path a picture (or another received file) at url is kept under.
     */
    public String getPictureFileName(String url) {
        return new File(getPictureDirectory(), md5(url) + getExtension(url)).getAbsolutePath();
    }

    public boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The picture at path, decoded at the smallest power-of-two scale that still covers width x
     * height; null when it can't be read.
     */
    public Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The picture of a file Uri, or null.
     */
    public Bitmap OpenBitmap(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        return BitmapFactory.decodeFile(uri.getPath());
    }

    /**
     * Empties the temp folder and the picture cache.
     */
    public void deleteCacheFile() {
        deleteChildren(getDirectory(AppConfig.TEMP_PATH));
        deleteChildren(getDirectory(AppConfig.PICTURE_TEMP_PATH));
    }

    private static void deleteChildren(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            file.delete();
        }
    }
}
