/*
 * List of VCardBusiness models that can be handed out as IShowText entries.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.IShowText;
import com.valdevio.im.dataFramework.model.VCardBusiness;

import java.util.ArrayList;
import java.util.List;

public class VCardBusinessList extends ListBase<VCardBusiness> {

	private static final long serialVersionUID = 1L;

	/**
	 * Builds a new list holding the same item references in the same order, typed as IShowText.
	 */
	public List<IShowText> toShowList(){
		ArrayList<IShowText> list = new ArrayList<IShowText>();
		for(VCardBusiness model : this){
			list.add(model);
		}
		return list;
	}
}
