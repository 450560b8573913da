/*
 * List of MyFriends models that adds lookup by friend id.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.MyFriends;

public class MyFriendsList extends ListBase<MyFriends> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Returns the first non-null entry whose friends id equals friendId. A null friendId or no
	 * match gives null.
	 */
	public MyFriends get(String friendId){
		MyFriends result = null;
		if(friendId != null){
			for(MyFriends model : this){
				if(model != null && friendId.equals(model.getFriendsId())){
					result = model;
					break;
				}
			}
		}
		return result;
	}

}
