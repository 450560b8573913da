package com.valdevio.im.util;

import android.content.Context;

import com.rj.framework.util.ScreenUtil;

public class DimenUtils {

    /**
     * dp to pixels at the screen's density, rounded.
     */
    public static int dip2px(Context context, int dp) {
        return (int) (dp * ScreenUtil.getScreenDensity(context) + 0.5f);
    }
}
