package com.rj.framework.structs;

/**
 * The outcome of a service call, a DAL action or a background task: a success flag, a message, an
 * error code and a client-side payload. It is the Gson base of every *Result the server answers
 * with ({"success":..,"msg":..,"errorCode":..}); a new result is unsuccessful until set so.
 */
public class ResultEx {

    private boolean success;

    private String msg;

    /**
     * 1 is set by the client when there is no network (HttpResult.ERROR_CODE_NO_NETWORK); the
     * others come from the server (see ErrorCode).
     */
    private int errorCode;

    /**
     * Payload handed on inside the app; it is never part of the JSON.
     */
    private transient Object tag;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
