/*
 * Session list that keeps a HashMap from account ID to session beside the list, so a lookup by
 * account skips the scan and each account appears once. Each add path first removes any session
 * stored under the same account ID, then inserts the new one and records it in the map. Each
 * remove path, including clear and removeRange, also drops the map entry. addItemToTop builds on
 * these to move a session to the front while keeping pinned sessions above it.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.ImSession;

import java.util.Collection;
import java.util.HashMap;

/**
 * 会话列表(扩展信息，新增了Map用来索引数据)
 */
public class ImSessionListEx extends ImSessionList {

	private static final long serialVersionUID = 1L;
	/**
	 * Maps each account ID to the session currently held in the list for it, one entry per
	 * account.
	 */
	private HashMap<String,ImSession> map=new HashMap<>();

	 /**
     * 添加对象
     * @param object 对象
     * @return 是否添加成功
     */
	@Override
	public boolean add(ImSession object) {
		//先移除原来的项目
		if( map.containsKey(object.getAccountId())){
			// this.remove(Object) is the override here, so the old map entry goes along with the
			// list item.
			this.remove(map.get(object.getAccountId()));
		}
	    //添加新的项目
		boolean res;
	    res=super.add(object);
	    if(res){
	    	map.put(object.getAccountId(),object);
	    }

		return res;
	}

	 /**
     * 添加对象
     * @param index 索引
     * @param object 对象
     */
	@Override
	public void add(int index, ImSession object) {
		//先移除原来的项目
		if(map.containsKey(object.getAccountId()) ) {
			// The old session is removed before the insert, so index counts positions in the list
			// after it is gone.
			super.remove(map.get(object.getAccountId()));
		}
	    //添加新的项目
		super.add(index, object);
		map.put(object.getAccountId(),object);
	}

	/**
     * 添加批量对象
     * @param collection 数据集合
     * @return 是否添加成功
     */
	@Override
	public boolean addAll(Collection<? extends ImSession> collection) {
		boolean result = false;
		// Null or empty input returns false and changes nothing; any other input returns true,
		// even if every element was null.
		if (collection == null || collection.size()==0) {
			return false;
		}
		for (ImSession element : collection) {
			if(element!=null){
				//先移除原来的项目
				if(map.containsKey(element.getAccountId()) ) {
				    ImSession oldItem=map.get(element.getAccountId());
				    super.remove(oldItem);
				}
			    //添加新的项目
				map.put(element.getAccountId(),element);
				// super.add skips this class's add override, so the duplicate check above runs
				// only once per element.
				super.add(element);
			}
		}
		result = true;
		return result;
	}

	 /**
    * 批量添加对象
    * @param index 索引
    * @param collection 数据集合
    * @return 是否添加成功
    */
	@Override
	public boolean addAll(int index, Collection<? extends ImSession> collection) {
		boolean result = false;
		if (collection == null || collection.size()==0) {
			return false;
		}
		// An index at or past the end turns into an append through addAll(collection).
		if(index>=size()){
			return addAll(collection);
		}
		for (ImSession element : collection) {
			if(element!=null){
			    //先移除原来的项目
				if( map.containsKey(element.getAccountId())) {
				    ImSession  oldItem=map.get(element.getAccountId());
				    super.remove(oldItem);
				}
			    //添加新的项目
				map.put(element.getAccountId(), element);
				super.add(index, element);
				// Advancing the index keeps the batch in its own order. Example: A and B inserted
				// at 1 into [X, Y] give [X, A, B, Y].
				index++;
			}
		}
		result = true;
		return result;
	}

	 /**
    * 移除范围(移除图索引)
    * @param fromIndex 开始索引
    * @param toIndex  截至索引(不包含)
    */
	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		for(int i=fromIndex;i < toIndex;i++) {
			// Each removal shifts later items down, so the item at fromIndex is removed toIndex -
			// fromIndex times; remove(int) already drops its map entry.
			ImSession item=this.remove(fromIndex);
			map.remove(item.getAccountId());
		}
	}

	 /**
    * 根据账号ID移除
    * @param accountId 账号ID
    */
	public void removeByAccountId(String accountId) {
		if(accountId!=null){
			ImSession item= map.get(accountId);
			if(item!=null){
			    map.remove(accountId);
			    super.remove(item);
			}
		}
	}

	 /**
    * 移除对象
    * @param object 对象
    * @return 是否移除成功
    */
	@Override
	public boolean remove(Object object) {
		boolean res = false;
		if(object instanceof ImSession) {
			ImSession item=(ImSession)object;
			// The result is true whenever the account ID is mapped, whatever super.remove reports.
			if( map.containsKey(item.getAccountId())) {
				map.remove(item.getAccountId());
				super.remove(item);
				res = true;
			}
		}
		return res;
	}

	 /**
    * 移除批量对象
    * @param collection 对象集合
    * @return 是否移除成功
    */
	@Override
	public boolean removeAll(Collection<?> collection) {
		boolean res;
		// The map is cleaned only if the list changed; each element must be an ImSession, or the
		// cast throws ClassCastException.
		res=super.removeAll(collection);
		if(res){
			for (Object item : collection) {
				map.remove(((ImSession) item).getAccountId());
			}
		}
		return res;
	}

	 /**
    * 移除
    * @param index 索引
    * @return 对象
    */
	@Override
	public ImSession remove(int index) {
		ImSession item=super.remove(index);
		if(item!=null){
			map.remove(item.getAccountId());
		}
		return item;
	}

	 /**
    * 清理
    */
	@Override
	public void clear() {
		super.clear();
		map.clear();
	}

	 /**
    * 根据账号ID获取对象
    * @param accountId 账号ID
    * @return 消息会话对象
    */
	public ImSession getByAccountId(String accountId) {
		return map.get(accountId);
	}

	 /**
    * 添加对象到最前面(如果有置顶对象，则在置顶对象下面添加)
    * @param item 对象
    */
	public void addItemToTop(ImSession item){
		// Clears out any session for the same account first, so moving one to the top never leaves
		// a duplicate.
		removeByAccountId(item.getAccountId());
		int index=0;
		// A pinned item goes to index 0; an unpinned one goes just after the leading run of pinned
		// sessions. Example: [P, P, U] gives index 2.
		if(!item.isTop()){
			for (ImSession element : this) {
				if(!element.isTop()){
					break;
				}
				else {
					index++;
				}
			}
		}
		// this.add(int, ...) is the override, so the map is updated too.
		this.add(index,item);
	}
}
