package com.yuntongxun.ecsdk.platformtools;

/**
 * Stand-in for an internal IM SDK type (com.yuntongxun.ecsdk.platformtools.k), present only so
 * that the SDK file src/main/java/com/yuntongxun/ecsdk/core/b/a/c.java compiles: a callback that
 * answers yes or no.
 */
public interface k {

    interface a {
        boolean a();
    }
}
