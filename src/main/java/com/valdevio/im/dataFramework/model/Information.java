/*
 * Holds one information article: title, cover, author, summary, body, link, sort, issue and times,
 * all kept as strings. It also has an InformationList of child items. Type values are named by
 * TYPE_SYSTEM (0) and TYPE_ORG (1), and OrganId holds an organization id. The no-argument
 * constructor passes a random UUID to the keyed constructor, so each instance has the key that
 * getKeyFieldValue returns.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.dataFramework.model.list.InformationList;

import java.util.UUID;

/*
 * 功能简述: 资讯
 * 
 */
public class Information  extends ModelBase{
	/**
	 * Named values for the Type field, matching its own note: 0 for system and 1 for organization.
	 */
	public static final int TYPE_SYSTEM = 0;
	public static final int TYPE_ORG = 1;

	@Override
	public Object getKeyFieldValue() {
		return this.getKeyId();
	}
	
	/**
	 * Sets only the key. Every other string field keeps its empty default, and Items stays null.
	 */
	public Information(String keyId){
		KeyId = keyId;
	}
	
	public Information(){
		this(UUID.randomUUID().toString());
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
	private String ParentID = "";
	public String getParentID(){
		return this.ParentID;
	}
	public void setParentID(String value){
		this.ParentID = value;
	}
	
	
	//标题
	private String Title = "";
	public String getTitle(){
		return this.Title;
	}
	public void setTitle(String value){
		this.Title = value;
	}
	
	
	//封面
	private String Cover = "";
	public String getCover(){
		return this.Cover;
	}
	public void setCover(String value){
		this.Cover = value;
	}
	
	
	//作者
	private String Author = "";
	public String getAuthor(){
		return this.Author;
	}
	public void setAuthor(String value){
		this.Author = value;
	}
	
	
	//显示封面
	private String ShowCover = "";
	public String getShowCover(){
		return this.ShowCover;
	}
	public void setShowCover(String value){
		this.ShowCover = value;
	}
	
	
	//简述
	private String Description = "";
	public String getDescription(){
		return this.Description;
	}
	public void setDescription(String value){
		this.Description = value;
	}
	
	
	//内容
	private String Contents = "";
	public String getContents(){
		return this.Contents;
	}
	public void setContents(String value){
		this.Contents = value;
	}
	
	
	//原文链接
	private String OriginalLink = "";
	public String getOriginalLink(){
		return this.OriginalLink;
	}
	public void setOriginalLink(String value){
		this.OriginalLink = value;
	}
	
	
	//创建时间
	private String CreateDate = "";
	public String getCreateDate(){
		return this.CreateDate;
	}
	public void setCreateDate(String value){
		this.CreateDate = value;
	}
	
	
	//修改时间
	private String ModifyDate = "";
	public String getModifyDate(){
		return this.ModifyDate;
	}
	public void setModifyDate(String value){
		this.ModifyDate = value;
	}
	
	
	//内容类型：系统0，组织1
	private int Type = 0;
	public long getType(){
		return this.Type;
	}
	public void setType(int value){
		this.Type = value;
	}
	
	
	//排序
	private String Sort = "";
	/**
	 * Sort is kept as text, so ordering by it compares strings, where "10" comes before "9".
	 */
	public String getSort(){
		return this.Sort;
	}
	public void setSort(String value){
		this.Sort = value;
	}
	
	
	//组织ID
	private String OrganId = "";
	public String getOrganId(){
		return this.OrganId;
	}
	public void setOrganId(String value){
		this.OrganId = value;
	}
	
	
	//UTC时间
	private String UTCTime = "";
	public String getUTCTime(){
		return this.UTCTime;
	}
	public void setUTCTime(String value){
		this.UTCTime = value;
	}
	
	
	//期次
	private String Periods = "";
	public String getPeriods(){
		return this.Periods;
	}
	public void setPeriods(String value){
		this.Periods = value;
	}
	
	
	//所有者
	private String Owner = "";
	public String getOwner(){
		return this.Owner;
	}
	public void setOwner(String value){
		this.Owner = value;
	}
	
	
	//子节点
	private InformationList Items;
	/**
	 * Returns null until setItems is called, because Items has no initializer, so code that walks
	 * child items must check for it.
	 */
	public InformationList getItems() {
		return Items;
	}
	public void setItems(InformationList items) {
		Items = items;
	}
}
