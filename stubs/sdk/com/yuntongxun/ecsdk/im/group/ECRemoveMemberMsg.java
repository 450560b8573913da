package com.yuntongxun.ecsdk.im.group;

/**
 * Stand-in for the IM SDK's group notice ECRemoveMemberMsg (com.yuntongxun.ecsdk.im.group.ECRemoveMemberMsg):
 * a member was removed from the group.
 */
public class ECRemoveMemberMsg extends ECGroupNoticeMessage {

    public ECRemoveMemberMsg() {
        super(ECGroupMessageType.REMOVE_MEMBER);
    }
}
