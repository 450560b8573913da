/*
 * List of VCardLabel models that serialises label codes into a comma-joined string and exposes the
 * items as ISelect entries.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.adapter.ISelect;
import com.valdevio.im.dataFramework.model.VCardLabel;

import java.util.ArrayList;
import java.util.List;

public class VCardLabelList extends ListBase<VCardLabel> {
	
	private static final long serialVersionUID = 1L;

	public static final char Separator = ',';
	
	/**
	 * Appends every getCode followed by a comma, then drops the final comma. For example, codes a
	 * and b give "a,b".
	 */
	public String toSaveString(){
		StringBuilder builder = new StringBuilder();
		for(VCardLabel item : this){
			builder.append(item.getCode()).append(Separator);
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length()-1);
		}
		return builder.toString();
	}
	public List<ISelect> toSelectList(){
		List<ISelect> resList = new ArrayList<ISelect>();
		for(VCardLabel vCardLabel :this){
			resList.add(vCardLabel);
		}
		return resList;
	}
	
}
