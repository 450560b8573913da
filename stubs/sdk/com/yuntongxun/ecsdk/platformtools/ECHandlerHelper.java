package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the IM SDK's handler helper (com.yuntongxun.ecsdk.platformtools.ECHandlerHelper).
 * The app only clears what is queued on its handler; this stand-in queues nothing there, so the
 * handler is bound to the main looper and starts no thread.
 */
public class ECHandlerHelper {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public Handler getTheadHandler() {
        return handler;
    }
}
