package com.valdevio.im.util.share;

import android.graphics.Bitmap;

import java.io.File;

/**
 * What is shared: the texts, the page address, a picture (by resource, bitmap, address or file)
 * and, by type (ShareUtil.TYPE_*), the model it stands for in tag.
 */
public class ShareEntity {

    private String title;

    /**
     * Named in the header of the share window.
     */
    private String shareTitle;

    private String description;

    private String url;

    /**
     * url with the share mark, set by ShareUtil.
     */
    private String shareUrl;

    private String imageUrl;

    /**
     * Drawable id, set when above 0.
     */
    private int imageRes;

    private Bitmap image;

    private File imageFile;

    private int type;

    private Object tag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public Bitmap getImage() {
        return image;
    }

    public File getImageFile() {
        return imageFile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
