package com.yuntongxun.ecsdk.im.group;

/**
 * Stand-in for the IM SDK's group notice ECInviterMsg (com.yuntongxun.ecsdk.im.group.ECInviterMsg):
 * an account was invited into the group.
 */
public class ECInviterMsg extends ECGroupNoticeMessage {

    public ECInviterMsg() {
        super(ECGroupMessageType.INVITE);
    }
}
