/*
 * Declares a model with no fields whose key field value is null.
 */
package com.valdevio.im.dataFramework.model;

public class MessageItem extends ModelBase {

    @Override
    public Object getKeyFieldValue() {
        return null;
    }
}
