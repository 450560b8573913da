/*
 * List of VCardDefineLabel models that serialises label values into one string and exposes the
 * items as ISelect entries.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.adapter.ISelect;
import com.valdevio.im.dataFramework.model.VCardDefineLabel;

import java.util.ArrayList;
import java.util.List;

public class VCardDefineLabelList extends ListBase<VCardDefineLabel> {

	private static final long serialVersionUID = 1L;


	/**
	 * Character code 31 separates values in toSaveString.
	 */
	public static final char Separator = (char)31;
	
	/**
	 * Appends every getValue followed by Separator, then drops the final separator. An empty list
	 * gives "".
	 */
	public String toSaveString(){
		StringBuilder builder = new StringBuilder();
		for(VCardDefineLabel item : this){
			builder.append(item.getValue()).append(Separator);
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length()-1);
		}
		return builder.toString();
	}
	public List<ISelect> toSelectList(){
		List<ISelect> resList = new ArrayList<ISelect>();
		for(VCardDefineLabel vCardDefineLabel :this){
			resList.add(vCardDefineLabel);
		}
		return resList;
	}
	
}
