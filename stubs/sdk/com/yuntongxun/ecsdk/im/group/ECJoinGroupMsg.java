package com.yuntongxun.ecsdk.im.group;

/**
 * Stand-in for the IM SDK's group notice ECJoinGroupMsg (com.yuntongxun.ecsdk.im.group.ECJoinGroupMsg):
 * an account joined the group.
 */
public class ECJoinGroupMsg extends ECGroupNoticeMessage {

    public ECJoinGroupMsg() {
        super(ECGroupMessageType.JOIN);
    }
}
