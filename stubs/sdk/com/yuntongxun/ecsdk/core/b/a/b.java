package com.yuntongxun.ecsdk.core.b.a;

/**
 * Stand-in for an internal IM SDK class (com.yuntongxun.ecsdk.core.b.a.b), present only so that
 * c.java, its callback in the same package under src/main/java, compiles: the flag c reports.
 */
final class b {

    private boolean a;

    static boolean access$4000(b owner) {
        return owner.a;
    }
}
