/*
 * Typed list of Industry items that can copy its items into a new List of ISelect, relying on
 * Industry implementing ISelect.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.adapter.ISelect;
import com.valdevio.im.dataFramework.model.Industry;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业列表
 */
public class IndustryList extends ListBase<Industry> {

	private static final long serialVersionUID = 1L;

	/**
	 * 将行业列表转换成选择列表
	 * @return 选择列表
	 */
	public List<ISelect> toSelectList(){
		List<ISelect> list=new ArrayList<>();
		for (Industry item : this) {
			list.add(item);
		}
		return list;
	}
}
