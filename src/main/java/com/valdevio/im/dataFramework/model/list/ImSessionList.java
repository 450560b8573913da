/*
 * Session list with a synchronized lookup by account ID and an in-place sort. The sort puts pinned
 * sessions first, and within each group puts the newest last date first.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.ImSession;

import java.util.Collections;
import java.util.Comparator;

/**
 * 会话列表
 */
public class ImSessionList extends ListBase<ImSession> {

	private static final long serialVersionUID = 1L;

	/**
	 * 根据账号ID查找
	 * @param accountId 账号ID
	 * @return 消息实体
	 */
	public ImSession get(String accountId) {
		if(accountId!=null) {
			synchronized (this) {
				for (ImSession item : this) {
					if (item != null && accountId.equals(item.getAccountId())) {
						return item;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据消息发送日期排序(置顶在前)
	 */
	public void sort() {
		Collections.sort(this,new Comparator<ImSession>()
		{
			@Override
			public int compare(ImSession st1, ImSession st2)
			{
				// Pinned state decides before dates, so a pinned old session still ranks above an
				// unpinned recent one.
				if(st1.isTop() != st2.isTop()){
					return st1.isTop() ? -1 : 1;
				}
				long t1 = st1.getLastDate().getTime();
				long t2 = st2.getLastDate().getTime();
				// Descending order. Example: times 100 and 200 give 1, so the session at 200 comes
				// first.
				return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
			}
		});
	}
}
