/*
 * List of PushMessage models that adds lookup by key id string.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.PushMessage;

public class PushMessagesList extends ListBase<PushMessage> {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the first non-null message whose key id equals keyid. A null keyid or no match gives
	 * null.
	 */
	public PushMessage get(String keyid){
		PushMessage result = null;
		if(keyid != null){
			for(PushMessage model : this){
				if(model != null && keyid.equals(model.getKeyId())){
					result = model;
					break;
				}
			}
		}
		return result;
	}
}
