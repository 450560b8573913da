/*
 * Carries one Orders item alongside the ResultEx state; getItem gives null until setItem is
 * called.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.Orders;
import com.rj.framework.structs.ResultEx;

public class OrderResult extends ResultEx {
    private Orders item;

    public Orders getItem() {
        return item;
    }

    public void setItem(Orders item) {
        this.item = item;
    }
}
