package com.valdevio.im.activity.common.photo.model;

/**
 * A folder of pictures: its path, the name shown (the last part of the path unless set), its
 * cover (first picture) and the number of pictures.
 */
public class ImageFloder {

    private String dir;
    private String name;
    private String firstImagePath;
    private int count;

    public String getDir() {
        return dir;
    }

    /**
     * Also takes the folder's name from the path, e.g. "/sdcard/DCIM/Camera" gives "Camera".
     */
    public void setDir(String dir) {
        this.dir = dir;
        this.name = dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
