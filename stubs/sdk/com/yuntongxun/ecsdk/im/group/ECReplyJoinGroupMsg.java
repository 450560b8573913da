package com.yuntongxun.ecsdk.im.group;

/**
 * Stand-in for the IM SDK's group notice ECReplyJoinGroupMsg (com.yuntongxun.ecsdk.im.group.ECReplyJoinGroupMsg):
 * a request to join the group was accepted.
 */
public class ECReplyJoinGroupMsg extends ECGroupNoticeMessage {

    public ECReplyJoinGroupMsg() {
        super(ECGroupMessageType.REPLY_JOIN);
    }
}
