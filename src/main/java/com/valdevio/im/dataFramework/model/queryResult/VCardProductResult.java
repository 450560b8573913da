/*
 * Carries a VCardProduct with a ResultEx, starting from a new empty instance so callers can fill
 * it without calling setItem first.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.VCardProduct;
import com.rj.framework.structs.ResultEx;

public class VCardProductResult extends ResultEx {

	private VCardProduct item = new VCardProduct();

	public VCardProduct getItem() {
		return item;
	}

	public void setItem(VCardProduct item) {
		this.item = item;
	}

}
