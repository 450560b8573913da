/*
 * Empty Application subclass that adds nothing to the platform default.
 */
package com.valdevio.common.image.camera;

import android.app.Application;

public class ImageApplication extends Application {

}
