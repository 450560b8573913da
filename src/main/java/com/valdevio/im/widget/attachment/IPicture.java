package com.valdevio.im.widget.attachment;

/**
 * Contract for an item giving a key id, a picture URL and a small picture URL.
 */
public interface IPicture {
    String getKeyId();
    String getPictureUrl();
    String getSmallPicutreUrl();
}
