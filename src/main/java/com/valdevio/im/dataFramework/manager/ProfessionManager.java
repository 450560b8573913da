/*
 * Keeps the profession list. Rows live in the local store through ProfessionDal, are seeded from a
 * bundled Profession.txt and refreshed from the common web service. The current language's rows
 * are mirrored in a code-keyed map, which init or updateData must fill before the cache lookups
 * return anything. getFullList2 turns the flat list into a tree by parent code, and
 * getFullValueStringFroCache walks cached parents upward to build a dashed path.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.ProfessionDal;
import com.valdevio.im.dataFramework.model.Profession;
import com.valdevio.im.dataFramework.model.list.ProfessionList;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.CommonService;

import java.util.HashMap;

/**
 * 职业清单管理类
 * 
 * 
 */
public class ProfessionManager extends ManagerBase<Profession> {

	private static ProfessionManager instance;

	/**
	 * 获取实例
	 * 
	 * @return 返回当前对象实例
	 */
	public static ProfessionManager getInstance() {
		if (instance == null) {
			instance = new ProfessionManager(AppManager.getContext());
		}
		return instance;
	}

	private ProfessionDal dal;
	/**
	 * Maps profession code to row and holds only rows of the language that was active when it was
	 * last filled.
	 */
	private HashMap<String, Profession> cacher;

	public CommonService getWebService() {
		return CommonService.getInstance();
	}

	private ProfessionManager(Context context) {
		super(context);
		this.servicePath = Config.getCommonPath();
		this.cacher = new HashMap<>();
	}

	@Override
	protected DalBase<Profession> createDal(Context context) {
		this.dal = new ProfessionDal(context);
		return this.dal;
	}

	/**
	 * 获取所有职业清单
	 * 
	 * @return
	 */
	public ProfessionList getAllList() {
		// Returns only rows whose Language matches the app's current code, sorted by Sort; the
		// cast relies on the dal returning a ProfessionList.
		ProfessionList list = (ProfessionList) dal.getList("Language=? order by Sort ", new String[] { getImApplication().getLanguageCode() });
		return list;
	}

	public void init() {
		this.cacher.clear();
		initDefaultData();
		// Cleared again so the map is filled only from the freshly queried list below.
		this.cacher.clear();
		ProfessionList tempList = getAllList();
		for (Profession item : tempList) {
			this.cacher.put(item.getCode(), item);
		}
	}

	/**
	 * 初始默认数据
	 */
	public void initDefaultData() {
		int version = getImApplication().getSetting().getProfessionVersion();
		// The dal gets the stored version and returns a version number; the setting is written
		// only when the two differ.
		int checkVersion = dal.readDataFromFile("Profession.txt", version);
		if (checkVersion != version) {
			getImApplication().getSetting().setProfessionVersion(checkVersion);
		}
	}

	/**
	 * 从服务端更新数据
	 * 
	 * @return
	 */
	public boolean updateData() {
		boolean res = false;
		// A null result returns false and leaves the stored rows and the cache as they were.
		ProfessionList list = getWebService().getProfessionListFromService();
		if (list != null) {
			this.updateList(list);
			this.cacher.clear();
			String language = getImApplication().getLanguageCode();
			for (Profession item : list) {
				// The download may hold several languages; all rows are saved, but only the
				// current language's rows enter the cache.
				if (language.equals(item.getLanguage()))
					this.cacher.put(item.getCode(), item);
			}
			res = true;
		}
		return res;
	}

	/**
	 * 获取分级列表集合
	 * 
	 * @return
	 */
	public ProfessionList getFullList2() {
		ProfessionList list = getAllList();
		ProfessionList resList = new ProfessionList();

		HashMap<String, ProfessionList> sbuMap = new HashMap<>();
		for (Profession item : list) {
			// Rows with an empty parent id become roots; the others are grouped under their
			// parent's code, and a row whose parent is absent is never attached.
			if (item.getParentId().isEmpty()) {
				resList.add(item);
			}
			else {
				ProfessionList tempList = sbuMap.get(item.getParentId());
				if (tempList == null) {
					tempList = new ProfessionList();
					sbuMap.put(item.getParentId(), tempList);
				}
				tempList.add(item);
			}
		}
		for (Profession item : resList) {
			addSubList(item, sbuMap);
		}
		return resList;
	}

	/**
	 * Attaches each row's children by its code, then recurses: A (root), B (parent A), C (parent
	 * B) gives A.sub=[B] and B.sub=[C].
	 */
	private void addSubList(Profession item, HashMap<String, ProfessionList> subMap) {
		ProfessionList tempList = subMap.get(item.getCode());
		if (tempList != null) {
			item.setSubList(tempList);
			for (Profession subItem : tempList) {
				addSubList(subItem, subMap);
			}
		}
	}

	/**
	 * 从缓存中获取值
	 * 
	 * @param code
	 * @return
	 */
	public String getValueFromCache(String code) {
		// An unknown code yields an empty string, not null.
		String res = "";
		Profession item = this.cacher.get(code);
		if (item != null)
			res = item.getValue();
		return res;
	}

	/**
	 * 从缓存中获取对象项
	 * 
	 * @param code
	 * @return
	 */
	public Profession getItemFromCache(String code) {
		return this.cacher.get(code);
	}
	
	/**
	 * 从缓存中获取完整路径值
	 * 
	 * @param code
	 * @return
	 */
	public String getFullValueStringFroCache(String code) {
		// Prepends "-value" for each level, then drops the leading dash: C "Java" under B "Dev"
		// under root A "IT" gives "IT-Dev-Java". The walk stops at a root or at a parent missing
		// from the cache, and an unknown code gives "".
		StringBuffer sb = new StringBuffer();
		Profession item = getItemFromCache(code);
		while (item != null) {
			sb.insert(0, item.getValue()).insert(0, "-");
			if(item.getParentId() != null && !item.getParentId().isEmpty()) {
				item = getItemFromCache(item.getParentId());
			}
			else{
				item = null;
			}
		}
		if(sb.length() > 0) {
			sb.deleteCharAt(0);
		}
		return sb.toString();
	}
}
