package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.ImAccount;

import java.util.Collection;
import java.util.HashMap;

/**
 * 通讯用账号列表(扩展信息，新增了Map用来索引数据)
 */
public class ImAccountListEx extends ImAccountList {

	private static final long serialVersionUID = 1L;
	/**
	 * Index from VoipAccount to the item held in the list. Every add and remove here updates both,
	 * so each account appears at most once and lookups by account avoid a scan.
	 */
	private HashMap<String,ImAccount> map=new HashMap<>();

	/**
	* 添加对象
	* @param object 对象
	* @return 是否添加成功
	*/
	@Override
	public boolean add(ImAccount object) {
		//先移除原来的项目
		if(map.containsKey(object.getVoipAccount())){
			// Replaces by key. The older item with the same VoipAccount leaves both the list and
			// the map before the new one is added.
			this.remove(map.get(object.getVoipAccount()));
		}
		//添加新的项目
		boolean res;
		res=super.add(object);
		if(res){
			// The map is updated only once the list has accepted the item.
			map.put(object.getVoipAccount(),object);
		}

		return res;
	}

	/**
	 * 添加对象
	 * @param index 索引
	 * @param object 对象
	 */
	@Override
	public void add(int index, ImAccount object) {
		//先移除原来的项目
		if(map.containsKey(object.getVoipAccount())){
			// Removing first can shift later positions, so index applies to the list after the
			// removal.
			this.remove(map.get(object.getVoipAccount()));
		}
		//添加新的项目
		super.add(index, object);

		map.put(object.getVoipAccount(),object);
	}

	/**
	 * 添加批量对象
	 * @param collection 数据集合
	 * @return 是否添加成功
	 */
	@Override
	public boolean addAll(Collection<? extends ImAccount> collection) {
		boolean result = false;
		if (collection == null || collection.size()==0) {
			return false;
		}
		for (ImAccount element : collection) {
			if(element!=null){
				//先移除原来的项目
				if(map.containsKey(element.getVoipAccount())){
					ImAccount oldItem=map.get(element.getVoipAccount());
					// The base remove leaves the map alone. The put below overwrites this key with
					// the new item.
					super.remove(oldItem);
				}
				//添加新的项目
				map.put(element.getVoipAccount(), element);
				super.add(element);
			}
		}
		// True whenever the collection is non-empty, even if every element was null and nothing
		// was added.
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
	public boolean addAll(int index, Collection<? extends ImAccount> collection) {
		boolean result = false;
		if (collection == null || collection.size()==0) {
			return false;
		}
		// An index at or past the end falls back to appending.
		if(index>=size()){
			return addAll(collection);
		}
		for (ImAccount element : collection) {
			if(element!=null){
				//先移除原来的项目
				if(map.containsKey(element.getVoipAccount())){
					ImAccount oldItem=map.get(element.getVoipAccount());
					super.remove(oldItem);
				}
				//添加新的项目
				map.put(element.getVoipAccount(), element);
				super.add(index, element);
				// Advance so the collection keeps its own order at the insertion point.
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
			// Always removes at fromIndex, because each removal shifts the rest left. It runs
			// toIndex minus fromIndex times.
			ImAccount item=this.remove(fromIndex);
			map.remove(item.getVoipAccount());
		}
	}

	/**
	 * 根据账号移除
	 * @param accountId 账号
	 */
	private void removeByAccountId(String accountId) {
		if(accountId!=null){
			// Looks the item up through the map, then clears it from both the map and the list.
			ImAccount item= map.get(accountId);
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
		if(object instanceof ImAccount) {
			ImAccount item=(ImAccount)object;
			// Only items whose VoipAccount is indexed count. Otherwise it returns false and leaves
			// the list untouched.
			if(map.containsKey(item.getVoipAccount())) {
				map.remove(item.getVoipAccount());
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
		res=super.removeAll(collection);
		if(res){
			for (Object item : collection) {
				// Every element of the collection must be an ImAccount, or this cast throws.
				map.remove(((ImAccount) item).getVoipAccount());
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
	public ImAccount remove(int index) {
		ImAccount item=super.remove(index);
		if(item!=null){
			map.remove(item.getVoipAccount());
		}
		return item;
	}

	/**
	 * 清理
	 */
	@Override
	public void clear() {
		super.clear();
		// Cleared together with the list, so no stale keys remain.
		map.clear();
	}

	/**
	 * 根据VoipAccount获取对象
	 * @param accountId VoipAccount
	 * @return 账号对象
	 */
	public ImAccount get(String accountId) {
		return map.get(accountId);
	}

	/**
	 * 获取对象
	 * @param voip VoipAccount
	 * @return ImAccount
	 */
	@Override
	public ImAccount getByVoip(String voip) {
		// Map lookup instead of the base class's synchronized linear scan.
		return map.get(voip);
	}

	/**
	 * 是否包含此Key
	 * @param voip VoipAccount
	 * @return 键值是否存在
	 */
	public boolean containsKey(String voip) {
		return map.containsKey(voip);
	}
}
