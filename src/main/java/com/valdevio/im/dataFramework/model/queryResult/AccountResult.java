/*
 * Carries one ImAccount as the item of a ResultEx; getItem returns null until setItem has been
 * called.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.ImAccount;
import com.rj.framework.structs.ResultEx;

public class AccountResult extends ResultEx {

    private ImAccount item;

    public ImAccount getItem() {
        return item;
    }

    public void setItem(ImAccount item) {
        this.item = item;
    }
}
