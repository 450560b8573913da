package com.yuntongxun.ecsdk.im;

/**
 * Stand-in for the IM SDK's group member (com.yuntongxun.ecsdk.im.ECGroupMember): an account of a
 * group and whether it is barred from speaking.
 */
public class ECGroupMember {

    private final String voipAccount;
    private final boolean ban;

    public ECGroupMember(String voipAccount, boolean ban) {
        this.voipAccount = voipAccount;
        this.ban = ban;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public boolean isBan() {
        return ban;
    }
}
