/*
 * List of VCardDemand models that can be handed out as IShowText entries.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.IShowText;
import com.valdevio.im.dataFramework.model.VCardDemand;

import java.util.ArrayList;
import java.util.List;

public class VCardDemandList extends ListBase<VCardDemand> {

	private static final long serialVersionUID = 1L;

	/**
	 * Builds a new list holding the same item references in the same order, typed as IShowText.
	 */
	public List<IShowText> toShowList(){
		ArrayList<IShowText> list=new ArrayList<>();
		for(VCardDemand model : this){
			list.add(model);
		}
		return list;
	}
}
