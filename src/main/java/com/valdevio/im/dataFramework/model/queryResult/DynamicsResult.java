/*
 * Wraps one ActivityDynamics as the item of a ResultEx; the item stays null until setItem is
 * called.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.ActivityDynamics;
import com.rj.framework.structs.ResultEx;

public class DynamicsResult extends ResultEx {

    private ActivityDynamics item;

    public ActivityDynamics getItem() {
        return item;
    }

    public void setItem(ActivityDynamics item) {
        this.item = item;
    }
}
