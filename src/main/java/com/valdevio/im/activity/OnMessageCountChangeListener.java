/*
 * Callback interface that receives an integer message count when it changes.
 */
package com.valdevio.im.activity;

/**
 * 消息变化监听器
 */
public interface OnMessageCountChangeListener
{
    void onMessageCountChange(int count);
}
