package com.yuntongxun.ecsdk.im;

/**
 * Stand-in for the IM SDK's speak status of a group member (com.yuntongxun.ecsdk.im.ESpeakStatus):
 * the app sets 2 to bar a member and 1 to let them speak.
 */
public class ESpeakStatus {

    private int operation;

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
