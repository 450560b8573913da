package com.yuntongxun.ecsdk.im.group;

/**
 * Stand-in for the IM SDK's group notice ECQuitGroupMsg (com.yuntongxun.ecsdk.im.group.ECQuitGroupMsg):
 * a member quit the group.
 */
public class ECQuitGroupMsg extends ECGroupNoticeMessage {

    public ECQuitGroupMsg() {
        super(ECGroupMessageType.QUIT);
    }
}
