package com.valdevio.im.dataFramework.model;

/**
 * history session item
 */
public class HistorySessionItem {
    /**
     * These are public fields with no initializers. chatMessage is null and count is 0 until
     * assigned.
     */
    public IMChatMessage chatMessage;
    /**
     * messages count
     */
    public int count;
}
