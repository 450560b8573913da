/*
 * Returns a list of ActivitySelectItem choices with a ResultEx. The setter stores the caller's
 * list reference, so later changes to that list show through getItems.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;

public class ServiceProductSignResult extends ResultEx {

    private ArrayList<ActivitySelectItem> items;

    public ArrayList<ActivitySelectItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ActivitySelectItem> items) {
        this.items = items;
    }
}
