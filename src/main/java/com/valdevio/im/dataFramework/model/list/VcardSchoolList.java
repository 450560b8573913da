/*
 * Typed list of VcardSchool models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.VcardSchool;

public class VcardSchoolList extends ListBase<VcardSchool> {

	private static final long serialVersionUID = 1L;

}
