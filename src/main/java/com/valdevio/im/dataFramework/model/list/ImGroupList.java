/*
 * List of ImGroup items with a linear, synchronized lookup by key ID.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.ImGroup;

/**
 * 网络通讯群组列表
 */
public class ImGroupList extends ListBase<ImGroup> {

	private static final long serialVersionUID = 1L;

	/**
	 * 根据VoipAccount获取对象
	 * @param voip VoipAccount
	 * @return ImGroup
	 */
	public ImGroup getByVoip(String voip) {
		if(voip!=null && !voip.isEmpty()) {
			synchronized (this) {
				for (ImGroup item : this) {
					// The VoIP string is compared with each group's key ID; null entries are
					// skipped, and the first match wins.
					if (item != null && voip.equals(item.getKeyId())) {
						return item;
					}
				}
			}
		}
		return null;
	}
}
