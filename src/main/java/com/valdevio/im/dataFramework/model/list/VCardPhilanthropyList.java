/*
 * Typed list of VCardPhilanthropy models, with all behaviour inherited from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.VCardPhilanthropy;

public class VCardPhilanthropyList extends ListBase<VCardPhilanthropy> {
	
	private static final long serialVersionUID = 1L;

}
