/*
 * Typed list of SettingItem models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.SettingItem;

public class SettingItemList extends ListBase<SettingItem> {

	private static final long serialVersionUID = 1L;

}
