/*
 * Reads the size and density of the default display through the context's window service. The
 * results are in pixels, and only the density lookup guards against failure.
 */
package com.rj.framework.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Pixel width of the default display, which changes with the current orientation. A
        // context that returns no WindowManager makes this throw.
        int width = display.getWidth();
        return width;
    }

    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int height = display.getHeight();
        return height;
    }

    /**
     * Any exception, including a null WindowManager, makes this return 1.0f instead of failing.
     */
    public static float getScreenDensity(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(dm);
            // Density is the display's scale factor relative to a baseline density, so 2.0 means
            // two pixels per density-independent pixel.
            return dm.density;
        } catch (Exception e) {
            return 1.0f;
        }
    }

}
