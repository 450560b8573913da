/*
 * Typed ArrayList of ModelBase items. It adds lookup by key, comma-joined key values, show-name
 * arrays, key/value select items, and pinyin-letter sorting through SortLetterUtils.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.adapter.IPinyinSort;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.ModelBase;
import com.valdevio.im.util.SortLetterUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListBase<T extends ModelBase> extends ArrayList<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Scans in order and returns the first non-null model whose key field value equals key.
	 * Returns null when nothing matches.
	 */
	public T find(Object key){
		T result = null;
		for(T model : this){
			if(model != null && model.getKeyFieldValue().equals(key)){
				result = model;
				break;
			}
		}
		return result;
	}

	/**
	 * Joins every key value with commas and then deletes the trailing comma. For example, keys 3
	 * and 7 give "3,7", and an empty list gives "".
	 */
	public String getKeyIds(){
		StringBuilder sbg = new StringBuilder();
		for(T model : this){
			sbg.append(model.getKeyFieldValue()).append(",");
		}
		if(sbg.length() > 0){
			sbg = sbg.deleteCharAt(sbg.length()-1);
		}
		return sbg.toString();
	}

	public String[] getNameArray(){
		return getNameArray(null);
	}

	/**
	 * A non-null firstItem is put at index 0 ahead of every model's show name, for example as a
	 * placeholder entry.
	 */
	public String[] getNameArray(String firstItem){
		ArrayList<String> resList = new ArrayList<String>();
		if(firstItem != null){
			resList.add(firstItem);
		}
		for(T model : this){
			resList.add(model.getShowName());
		}
		return resList.toArray(new String[0]);
	}

	public List<KeyValueItem> getSelectList(){
		List<KeyValueItem> resList = new ArrayList<>();
		for(T model : this){
			resList.add(new KeyValueItem(String.valueOf(model.getKeyFieldValue()), model.getShowName()));
		}
		return resList;
	}

	/**
	 * Sort letters must be assigned before sorting so the pinyin comparator sees current values.
	 */
	public void sortByName(){
		setSortLetters();
		Collections.sort(this, SortLetterUtils.getPinyinSortComparator());
	}

	/**
	 * Null entries are skipped, so they keep no letter.
	 */
	public void setSortLetters(){
		for(IPinyinSort model : this){
			if(model != null) {
				SortLetterUtils.setSortLetter(model);
			}
		}
	}
}
