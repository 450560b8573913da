/*
 * Holds one VcardSchool with the ResultEx state; the explicit null start is the same as Java's
 * field default.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.VcardSchool;
import com.rj.framework.structs.ResultEx;

public class SchoolResult extends ResultEx{

    private VcardSchool item=null;

    public VcardSchool getItem() {
        return item;
    }

    public void setItem(VcardSchool item) {
        this.item = item;
    }
}
