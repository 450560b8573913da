package com.rj.framework.net;

import android.util.Patterns;

public class HttpUtil {

    /**
     * True when the whole text (trimmed) is a web address.
     */
    public static boolean isUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }
}
