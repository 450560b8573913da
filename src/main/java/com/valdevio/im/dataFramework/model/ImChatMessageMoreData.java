package com.valdevio.im.dataFramework.model;

/**
 * Declares no members, so an instance holds no state of its own.
 */
public class ImChatMessageMoreData {

}
