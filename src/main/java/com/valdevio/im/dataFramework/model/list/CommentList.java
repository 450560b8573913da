/*
 * Typed list of Comment items; it adds no behaviour beyond ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Comment;

/**
 * 评论列表
 */
public class CommentList extends ListBase<Comment> {

    private static final long serialVersionUID = 1L;

}
