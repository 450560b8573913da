package com.yuntongxun.ecsdk;

/**
 * Stand-in for the IM SDK's login parameters (com.yuntongxun.ecsdk.ECInitParams): the account to
 * log in as, and whether an open session of that account is kept (AUTO) or replaced (FORCE_LOGIN).
 */
public class ECInitParams {

    public enum LoginMode {AUTO, FORCE_LOGIN}

    private String userid;
    private LoginMode mode = LoginMode.AUTO;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public LoginMode getMode() {
        return mode;
    }

    public void setMode(LoginMode mode) {
        this.mode = mode;
    }
}
