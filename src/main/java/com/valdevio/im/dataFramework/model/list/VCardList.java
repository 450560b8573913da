/*
 * Typed list of VCard models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.VCard;

public class VCardList extends ListBase<VCard> {

	private static final long serialVersionUID = 1L;

}
