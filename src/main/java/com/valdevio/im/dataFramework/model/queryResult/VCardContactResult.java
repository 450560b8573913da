/*
 * Holds a VCardContact with the ResultEx state, created eagerly so getItem isn't null unless
 * setItem passes null.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.VCardContact;
import com.rj.framework.structs.ResultEx;

public class VCardContactResult extends ResultEx {

	private VCardContact item = new VCardContact();

	public VCardContact getItem() {
		return item;
	}

	public void setItem(VCardContact item) {
		this.item = item;
	}

}
