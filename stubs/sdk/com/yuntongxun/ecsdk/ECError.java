package com.yuntongxun.ecsdk;

/**
 * Stand-in for the IM SDK's result of a call (com.yuntongxun.ecsdk.ECError): 200 is success,
 * other codes come from the relay, or are FAILED for a failure on this side.
 */
public class ECError {

    public static final int SUCCESS = 200;
    /**
     * No reply from the relay, no file to upload, nothing to send, or a call the relay does not offer.
     */
    public static final int FAILED = -1;

    public int errorCode;
    public String errorMsg;

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
