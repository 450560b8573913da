package com.valdevio.im.widget.wavefar.camera.gallery;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
