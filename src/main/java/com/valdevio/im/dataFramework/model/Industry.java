/*
 * Holds one industry entry extending SelectBase, with a code, display text (Value), icon,
 * language, sort order and a child IndustryList for nested industries. Both constructors give each
 * instance its own empty subList, and the no-argument one also assigns a random UUID key.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.dataFramework.model.list.IndustryList;

import java.util.UUID;

/*
 * 功能简述: 行业数据 
 * 
 */
public class Industry extends SelectBase{
	@Override
	public Object getKeyFieldValue() {
		return this.getKeyId();
	}
	
	public Industry(){
		this.KeyId = UUID.randomUUID().toString();
		subList = new IndustryList();
	}
	/**
	 * Sets only the key, parent, value and icon. Code, Language, Sort and IsChild keep their
	 * defaults.
	 */
	public Industry(String keyId,String parentId,String value,String icon){
		this.KeyId = keyId;
		this.ParentId = parentId;
		this.Value = value;
		this.Icon = icon;
		subList = new IndustryList();
	}
	//唯一标识
	private String KeyId = "";
	public String getKeyId(){
		return this.KeyId;
	}
	public void setKeyId(String value){
		this.KeyId = value;
	}
	
	
	//父标识
	private String ParentId = "";
	public String getParentId(){
		return this.ParentId;
	}
	public void setParentId(String value){
		this.ParentId = value;
	}
	
	
	//描述
	private String Value = "";
	public String getValue(){
		return this.Value;
	}
	public void setValue(String value){
		this.Value = value;
	}
	
	
	//图标
	private String Icon = "";
	@Override
	public String getIcon(){
		return this.Icon;
	}
	public void setIcon(String value){
		this.Icon = value;
	}
	
	
	/**
	 * The shown name is Value, the same text the four-argument constructor receives as value.
	 */
	@Override
	public String getShowName() {
		return this.Value;
	}
	
	
	//多语种标识
	private String Language = "";
	public String getLanguage() {
		return Language;
	}
	public void setLanguage(String language) {
		Language = language;
	}
	
	
	//行业标识
	private String Code = "";
	@Override
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	
	
	//排序
	private int Sort = 0;
	public int getSort() {
		return Sort;
	}
	public void setSort(int sort) {
		Sort = sort;
	}
	
	
	//子集合
	private IndustryList subList;
	public IndustryList getSubList() {
		return subList;
	}
	public void setSubList(IndustryList subList) {
		this.subList = subList;
	}
	
	//是否有子数据，是 1
	private int IsChild = 0;
	public int getIsChild() {
		return IsChild;
	}
	public void setIsChild(int isChild) {
		IsChild = isChild;
	}
	/**
	 * True only when IsChild is exactly 1. It reads the stored flag and does not look at subList,
	 * which can be empty even when this returns true.
	 */
	public boolean checkIsChild(){
		return IsChild == 1;
	}
}
