/*
 * A ModelBase with no key of its own: getKeyFieldValue always returns null.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.ModelBase;

public class PostPhoto extends ModelBase {

    @Override
    public Object getKeyFieldValue() {
        return null;
    }
}
