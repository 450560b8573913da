/*
 * Typed list of Profession models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Profession;

public class ProfessionList extends ListBase<Profession> {
	
	private static final long serialVersionUID = 1L;

}
