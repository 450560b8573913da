/*
 * Contract for an indexed list of IImage entries: count, lookup by index or Uri, reverse index
 * lookup, removal, bucket ids and close.
 */
package com.valdevio.im.widget.wavefar.camera.gallery;

import android.net.Uri;

import java.util.HashMap;

//图片列表
public interface IImageList {

    HashMap<String, String> getBucketIds();

    int getCount();

    IImage getImageAt(int index);

    IImage getImageForUri(Uri uri);

    int getImageIndex(IImage image);

    boolean isEmpty();

    boolean removeImage(IImage image);

    boolean removeImageAt(int index);

    void close();
}
