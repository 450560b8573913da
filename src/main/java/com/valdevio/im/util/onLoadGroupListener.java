/*
 * Callback interface whose single method receives a loaded ImGroup.
 */
package com.valdevio.im.util;

import com.valdevio.im.dataFramework.model.ImGroup;

public interface onLoadGroupListener {
    void onLoadGroup(ImGroup imGroup);
}
