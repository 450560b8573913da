/*
 * Holds two strings, a system service value and a system mobile number, as a Serializable bean
 * with a fixed serialVersionUID of 1. Both fields start as null and have plain getters and
 * setters.
 */
package com.valdevio.im.dataFramework.model;

import java.io.Serializable;

/**
 *
 * feedback settings
 */

public class FeedbackSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    private String  systemmobile;

    public String getSystemservice() {
        return systemservice;
    }

    public void setSystemservice(String systemservice) {
        this.systemservice = systemservice;
    }

    public String getSystemmobile() {
        return systemmobile;
    }

    public void setSystemmobile(String systemmobile) {
        this.systemmobile = systemmobile;
    }

    private String systemservice;
}
