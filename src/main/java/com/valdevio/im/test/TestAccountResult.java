/*
 * Result type that carries a single TestAccount as its item on top of ResultEx.
 */
package com.valdevio.im.test;

import com.rj.framework.structs.ResultEx;

public class TestAccountResult extends ResultEx {
    /**
     * Stays null until setItem is called.
     */
    private TestAccount item;

    public TestAccount getItem() {
        return item;
    }

    public void setItem(TestAccount item) {
        this.item = item;
    }
}
