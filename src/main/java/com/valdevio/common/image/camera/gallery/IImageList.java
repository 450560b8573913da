package com.valdevio.common.image.camera.gallery;

import android.net.Uri;

import java.util.HashMap;

/**
 * List of images reachable by index or by Uri. getImageIndex and getImageAt map between an image
 * and its position. Only getCount and isEmpty report size.
 */
public interface IImageList {

	/**
	 * returns the number of images in this list.
	 */
	int getCount();

	/**
	 * returns the Image object associated with a particular URI.
	 */
	IImage getImageForUri(Uri uri);

	/**
	 * Returns the image located at the given "index" position in the list.
	 */
	IImage getImageAt(int index);

	/**
	 * returns if the list currently has zero images.
	 */
	boolean isEmpty();

	/**
	 * Returns a mapping of bucket ids to display names for all buckets the list
	 * knows about.
	 */
	HashMap<String, String> getBucketIds();

	/**
	 * removes the given Image.
	 */
	boolean removeImage(IImage image);

	/**
	 * removes the Image as specified at the given index.
	 */
	boolean removeImageAt(int i);

	/**
	 * returns the index that the given image is currently located at.
	 */
	int getImageIndex(IImage image);

	/**
	 * closes the IImageList -- this should not be used afterward.
	 */
	void close();
}
