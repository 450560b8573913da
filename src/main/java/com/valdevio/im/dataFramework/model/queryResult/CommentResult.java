/*
 * Wraps a single Comment as the item of a ResultEx; it is null until setItem assigns one.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.Comment;
import com.rj.framework.structs.ResultEx;

public class CommentResult extends ResultEx {

    private Comment item;

    public Comment getItem() {
        return item;
    }

    public void setItem(Comment item) {
        this.item = item;
    }
}
