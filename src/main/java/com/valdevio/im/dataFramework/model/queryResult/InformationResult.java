/*
 * Wraps a single Information item in a ResultEx; getItem returns null until setItem has been
 * called.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.Information;
import com.rj.framework.structs.ResultEx;

public class InformationResult extends ResultEx {

    private Information item;

    public Information getItem() {
        return item;
    }

    public void setItem(Information item) {
        this.item = item;
    }
}
