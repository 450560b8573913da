/*
 * Mutable holder pairing a response string with an integer error code, where the code defaults to
 * success until a setter changes it.
 */
package com.rj.framework.net;

public class HttpResult {

    private String resultString;
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_NO_NETWORK = 1;
    /**
     * Starts at ERROR_CODE_SUCCESS, so a result whose code is never set reads as a success even
     * when resultString is still null.
     */
    private int errorCode = ERROR_CODE_SUCCESS;

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
