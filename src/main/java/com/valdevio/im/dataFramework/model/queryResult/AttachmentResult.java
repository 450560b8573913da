package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.Attachment;
import com.rj.framework.structs.ResultEx;

/**
 * A ResultEx carrying one Attachment; the item of the reply, or null.
 */
public class AttachmentResult extends ResultEx {

	private Attachment item;

	public Attachment getItem() {
		return item;
	}
}
