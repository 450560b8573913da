/*
 * Holds the integer keys for the chat input panel's actions and a list of Capability entries to
 * show there. The list is never null: the constructor starts it empty and setCapabilities replaces
 * null with an empty list, so getCapabilityCount always has a list to count.
 */
package com.valdevio.im.widget.chat;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.ImApplication;

import java.util.ArrayList;
import java.util.List;

public class AppPanelControl {
    /*
        发送图片
     */
    public static final int KEY_IMAGE = 0;
    /*
        拍照
     */
    public static final int KEY_TAKE_PIC = 1;
    /*
        C卡案例
     */
    public static final int KEY_CARD = 2;
    /*
        企业名片
     */
    public static final int KEY_ORG = 3;
    /*
        置顶消息
     */
    public static final int KEY_TOP_MESSAGE = 4;
    /*
        群组商品
     */
    public static final int KEY_PRODUCT = 5;


    public static final int ITEM_COUNT = 5;

    private Context mContext;

    public AppPanelControl() {
        mContext = AppManager.getContext();
        capabilities = new ArrayList<>();
    }

    private List<Capability> capabilities;

    public int getCapabilityCount() {
        return capabilities.size();
    }

    /**
     * The given list is kept by reference, not copied.
     */
    public void setCapabilities(List<Capability> items) {
        this.capabilities = items;
        if (this.capabilities == null) {
            this.capabilities = new ArrayList<>();
        }
    }

    public List<Capability> getCapability() {
        return capabilities;
    }

    /**
     * Falls back to the application context when AppManager supplied none, and caches the result.
     */
    private Context getContext() {
        if (mContext == null) mContext = ImApplication.getInstance().getApplicationContext();
        return mContext;
    }

}
