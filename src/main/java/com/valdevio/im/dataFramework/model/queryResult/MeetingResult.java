package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.Meeting;
import com.rj.framework.structs.ResultEx;

/**
 * A ResultEx carrying one Meeting; the item of the reply, or null.
 */
public class MeetingResult extends ResultEx {

	private Meeting item;

	public Meeting getItem() {
		return item;
	}
}
