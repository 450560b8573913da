/*
 * Callbacks from DataLoaderManger: onStart gets a placeholder, onLoaded the result, and onError a
 * null item.
 */
package com.valdevio.im.util.dataLoader;

import android.view.View;

/**
 * 数据加载完毕回调
 */
public interface OnLoadListener {
    public void onStart(View view, Object item);
    public void onError(View view, Object item);
    public void onLoaded(View view, Object item);
}
