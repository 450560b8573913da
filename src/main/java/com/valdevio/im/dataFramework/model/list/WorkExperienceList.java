/*
 * Typed list of WorkExperience entries that adds nothing beyond ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.WorkExperience;

public class WorkExperienceList extends ListBase<WorkExperience> {
	private static final long serialVersionUID = 1L;


}
