/*
 * Holds one Attention alongside the ResultEx state; the explicit null start is the same as Java's
 * default for fields.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.Attention;
import com.rj.framework.structs.ResultEx;

public class AttentionResult extends ResultEx {


	private Attention item=null;

	public Attention getItem() {
		return item;
	}

	public void setItem(Attention item) {
		this.item = item;
	}
}
