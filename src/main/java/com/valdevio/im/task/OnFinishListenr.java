/*
 * Completion callback, signalled either without a value or with a result object.
 */
package com.valdevio.im.task;

public interface OnFinishListenr {

    public void finish();

    public void finishWithObject(Object result);
}
