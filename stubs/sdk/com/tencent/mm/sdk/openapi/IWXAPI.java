package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI).
 */
public interface IWXAPI {

    /**
     * False when the app can't be registered with WeChat.
     */
    boolean registerApp(String appId);
}
