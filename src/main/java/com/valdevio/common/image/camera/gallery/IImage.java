package com.valdevio.common.image.camera.gallery;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
