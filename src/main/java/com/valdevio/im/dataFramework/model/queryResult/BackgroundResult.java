/*
 * Carries a background image string alongside the ResultEx state instead of a model item; it is
 * null until set.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.rj.framework.structs.ResultEx;

public class BackgroundResult extends ResultEx {

    private String backgroundImage;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
}
