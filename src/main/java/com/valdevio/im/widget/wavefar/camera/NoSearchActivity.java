/*
 * Activity base whose onSearchRequested returns false, so a search request starts nothing.
 */
package com.valdevio.im.widget.wavefar.camera;

import com.valdevio.im.activity.ActivityBase;

/**
 * 禁用搜索请求的活动基类。
 */
public class NoSearchActivity extends ActivityBase {

    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
