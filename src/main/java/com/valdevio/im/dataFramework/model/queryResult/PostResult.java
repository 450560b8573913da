/*
 * Wraps one Post as the item of a ResultEx; it is null until set.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.Post;
import com.rj.framework.structs.ResultEx;

public class PostResult extends ResultEx {

	private Post item;

	public Post getItem() {
		return item;
	}

	public void setItem(Post item) {
		this.item = item;
	}

}
