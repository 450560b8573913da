/*
 * List of ImAccount items with a linear lookup by VoIP account string.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.ImAccount;

/**
 * 通讯用账号列表
 */
public class ImAccountList extends ListBase<ImAccount> {

	private static final long serialVersionUID = 1L;

	/**
	 * 获取对象
	 * @param voip VoipAccount
	 * @return ImAccount
	 */
	public ImAccount getByVoip(String voip) {
		if(voip!=null){
			// Holds this list's monitor during the scan; null entries are skipped, and the first
			// match wins.
			synchronized (this){
				for (ImAccount item :this) {
					if(item!=null&&voip.equals(item.getVoipAccount())){
						return item;
					}
				}
			}
		}
		return null;
	}
}
