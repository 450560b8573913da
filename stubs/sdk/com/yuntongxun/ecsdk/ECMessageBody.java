package com.yuntongxun.ecsdk;

/**
 * Stand-in for the IM SDK's message body base type (com.yuntongxun.ecsdk.ECMessageBody).
 */
public abstract class ECMessageBody {
}
