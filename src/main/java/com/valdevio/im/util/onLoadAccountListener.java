/*
 * Callback interface whose single method receives a loaded ImAccount.
 */
package com.valdevio.im.util;

import com.valdevio.im.dataFramework.model.ImAccount;

public interface onLoadAccountListener {
    void onLoad(ImAccount imAccount);
}
