package com.yuntongxun.ecsdk.im;

/**
 * Stand-in for the IM SDK's image body (com.yuntongxun.ecsdk.im.ECImageMessageBody): what a
 * received IMAGE message carries.
 */
public class ECImageMessageBody extends ECFileMessageBody {
}
