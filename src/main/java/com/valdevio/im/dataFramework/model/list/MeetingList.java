/*
 * Typed list of Meeting models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Meeting;

public class MeetingList extends ListBase<Meeting> {

	private static final long serialVersionUID = 1L;

}
