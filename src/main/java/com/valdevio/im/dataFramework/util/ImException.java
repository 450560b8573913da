/*
 * A checked exception that carries an integer error code and the ResultEx it came with; the
 * constructor sets both once and getters expose them.
 */
package com.valdevio.im.dataFramework.util;

import com.rj.framework.structs.ResultEx;

public class ImException extends Exception {

    private int errorCode;
    private ResultEx result;

    public ImException(int errorCode, ResultEx result) {
        this.errorCode = errorCode;
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ResultEx getResult() {
        return result;
    }
}
