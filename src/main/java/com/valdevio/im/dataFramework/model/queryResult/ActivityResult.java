/*
 * Pairs a ResultEx with a single OrgActivity item, which stays null until setItem is called.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.OrgActivity;
import com.rj.framework.structs.ResultEx;

public class ActivityResult extends ResultEx {

    private OrgActivity item;

    public OrgActivity getItem() {
        return item;
    }

    public void setItem(OrgActivity item) {
        this.item = item;
    }

}
