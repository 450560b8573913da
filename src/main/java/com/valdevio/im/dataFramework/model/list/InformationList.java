/*
 * Typed list of Information items that can flatten itself into a new list. In that list each item
 * is followed by its own getItems() children, one level deep, and this list is left unchanged.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Information;

/**
 * 资讯列表
 */
public class InformationList extends ListBase<Information> {

	private static final long serialVersionUID = 1L;

	/**
	 * 展开附属列表
	 * @return 新信息列表
	 */
	public InformationList toShowList(){
		InformationList list=new InformationList();
		for (Information item : this) {
			list.add(item);
			list.addAll(item.getItems());
		}
		return list;
	}
}
