package com.yuntongxun.ecsdk.im.group;

/**
 * Stand-in for the IM SDK's group notice ECReplyInviteGroupMsg (com.yuntongxun.ecsdk.im.group.ECReplyInviteGroupMsg):
 * an invited account accepted.
 */
public class ECReplyInviteGroupMsg extends ECGroupNoticeMessage {

    public ECReplyInviteGroupMsg() {
        super(ECGroupMessageType.REPLY_INVITE);
    }
}
