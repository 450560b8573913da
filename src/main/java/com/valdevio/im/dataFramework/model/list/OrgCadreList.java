/*
 * Typed list of OrgCadre models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.OrgCadre;

public class OrgCadreList extends ListBase<OrgCadre> {

	private static final long serialVersionUID = 1L;

}
