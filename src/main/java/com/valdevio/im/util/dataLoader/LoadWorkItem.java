/*
 * Carries the view wrapper, requested key and listener that one LoadDataTask takes from the
 * request to its UI callback.
 */
package com.valdevio.im.util.dataLoader;

/**
 * 工作单元
 */
public class LoadWorkItem {
    public ViewAware viewAware;
    public String KeyId;
    public OnLoadListener loadListener;

    public LoadWorkItem(ViewAware viewAware, String keyId, OnLoadListener loadListener) {
        this.viewAware = viewAware;
        this.KeyId = keyId;
        this.loadListener = loadListener;
    }
}
