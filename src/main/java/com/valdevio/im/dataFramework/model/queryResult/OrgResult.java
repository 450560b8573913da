/*
 * Carries one ImOrganization as the item of a ResultEx; the item is null until set.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.ImOrganization;
import com.rj.framework.structs.ResultEx;

public class OrgResult extends ResultEx {

	private ImOrganization item;

	public ImOrganization getItem() {
		return item;
	}

	public void setItem(ImOrganization item) {
		this.item = item;
	}

	
}
