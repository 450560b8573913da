/*
 * Typed list of City items that can copy its items into a new List of ISelect, relying on City
 * implementing ISelect.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.adapter.ISelect;
import com.valdevio.im.dataFramework.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表
 */
public class CityList extends ListBase<City> {

	private static final long serialVersionUID = 1L;

	/**
	 * 将城市列表转换成选择列表
	 * @return 选择列表
	 */
	public List<ISelect> toSelectList(){
		List<ISelect> list=new ArrayList<>();
		for (City item : this) {
			list.add(item);
		}
		return list;
	}
}
