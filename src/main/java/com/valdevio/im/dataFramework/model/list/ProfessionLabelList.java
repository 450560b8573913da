/*
 * Typed list of ProfessionLabel models, with all behaviour inherited from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.ProfessionLabel;

public class ProfessionLabelList extends ListBase<ProfessionLabel> {

	private static final long serialVersionUID = 1L;

}
