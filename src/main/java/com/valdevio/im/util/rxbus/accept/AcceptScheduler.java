/*
 * Lists the eight scheduler choices that Accept's acceptScheduler element can name.
 */
package com.valdevio.im.util.rxbus.accept;

public enum AcceptScheduler {
    MAIN_THREAD,
    NEW_THREAD,
    IO,
    COMPUTATION,
    TRAMPOLINE,
    IMMEDIATE,
    EXECUTOR,
    HANDLER
}
