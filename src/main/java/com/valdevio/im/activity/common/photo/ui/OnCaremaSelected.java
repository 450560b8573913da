package com.valdevio.im.activity.common.photo.ui;

/**
 * Callback for the camera cell; it receives the adapter's folder path.
 */
public interface OnCaremaSelected {
     /**
      * Called when the camera cell is picked
      * @param dirPath 
      */
     public void selectCareman(String dirPath);
}
