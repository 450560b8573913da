/*
 * List of VCardProduct models that can be reordered in place by record date.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.VCardProduct;

import java.util.Collections;
import java.util.Comparator;

public class VCardProductList extends ListBase<VCardProduct> {

	private static final long serialVersionUID = 1L;

	/**
	 * Orders by the record date's compareTo, ascending, so the earliest product comes first.
	 */
	public void sort(){
		Collections.sort(this, new Comparator<VCardProduct>() {
			@Override
			public int compare(VCardProduct lhs, VCardProduct rhs) {
				return lhs.getRecordDate().compareTo(rhs.getRecordDate());
			}
		});
	}
}
