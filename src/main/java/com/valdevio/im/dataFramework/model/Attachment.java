/*
 * Picture attachment exposed through IPicture. It holds the server file URL, a 150-size thumbnail
 * path, a parent id and the pixel dimensions. Display URIs are derived from the stored paths
 * through ImageLoadUtils.getShowUri on first use and then cached. showWidth and showHeight are
 * transient layout values. No key is generated, so KeyId stays empty until it is set.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.widget.attachment.IPicture;

public class Attachment extends ModelBase implements IPicture {
    private String KeyId = "";
    private String FileUrl = "";
    private String FileName = "";
    private String ParentId = "";
    private String RecoreDate = "";
    private String file150 = "";

    /**
     * null marks a value that has not been computed yet. Once computed it is kept, so a later
     * setFile150 or setFileUrl does not refresh it. If getShowUri returns null, the conversion is
     * retried on every call.
     */
    private String showFile150 = null;
    private String showFile = null;

    private int Height;
    private int Width;
    /**
     * Transient, so these sizes are not carried through serialization and start at 0 after
     * construction.
     */
    private transient int showWidth;
    private transient int showHeight;


    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }

    @Override
    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String value) {
        KeyId = value;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public void setFileUrl(String value) {
        FileUrl = value;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String value) {
        FileName = value;
    }

    public String getParentId() {
        return ParentId;
    }

    public void setParentId(String value) {
        ParentId = value;
    }

    public String getRecoreDate() {
        return RecoreDate;
    }

    public void setRecoreDate(String value) {
        RecoreDate = value;
    }


    /**
     * Returns the raw FileUrl, whereas the small-picture URL goes through getShowUri conversion.
     */
    @Override
    public String getPictureUrl() {
        return FileUrl;
    }

    @Override
    public String getSmallPicutreUrl() {
        return getShowFile150();
    }

    public String getFile150() {
        return file150;
    }

    public String getShowFile150() {
        if (showFile150 == null) {
            showFile150 = ImageLoadUtils.getShowUri(this.file150);
        }
        return showFile150;
    }

    public void setFile150(String file150) {
        this.file150 = file150;
    }

    public String getShowFile() {
        if (showFile == null) {
            showFile = ImageLoadUtils.getShowUri(this.FileUrl);
        }
        return showFile;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public int getWidth() {
        return Width;
    }

    public void setWidth(int width) {
        Width = width;
    }

    public int getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;
    }

    public int getShowHeight() {
        return showHeight;
    }

    public void setShowHeight(int showHeight) {
        this.showHeight = showHeight;
    }
}
