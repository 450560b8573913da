/*
 * Holds one organization record as fields with getters and setters, keyed by KeyId, which
 * getKeyFieldValue hands to ModelBase. Most string fields start as empty text, but IndustryString
 * and AreaString start null; int fields start at 0. The no-argument constructor fills KeyId with a
 * random UUID, and the other constructor takes a caller's id. Two int fields are read as yes/no
 * through checkIsTrue and isHadConstitution, where only 1 counts. getSubShowText builds a display
 * line by looking up Industry and AreaCode in the IndustryManager and CityManager caches.
 */
package com.valdevio.im.dataFramework.model;

import android.content.Context;

import com.valdevio.im.dataFramework.manager.CityManager;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.util.StringValuesBulider;

import java.util.UUID;

/*
 * 功能简述: 组织表
 * 
 */
public class ImOrganization extends ModelBase{
	/**
	 * Reads KeyId through its getter, so the key follows any later setKeyId call.
	 */
	@Override
	public Object getKeyFieldValue() {
		return this.getKeyId();
	}
	
	/**
	 * Field initializers run before this body, so the empty-string default for KeyId is set first
	 * and then replaced by a random UUID string that differs for each new organization.
	 */
	public ImOrganization(){
		this.KeyId = UUID.randomUUID().toString();
	}
	
	/**
	 * Keeps the caller's id as the key. A null id stays null, because the empty-string initializer
	 * has already run before this assignment.
	 */
	public ImOrganization(String id){
		this.KeyId = id;
	}
	//唯一标识
	private String KeyId = "";
	public String getKeyId(){
		return this.KeyId;
	}
	public void setKeyId(String value){
		this.KeyId = value;
	}
	
	
	//父组织标识
	private String ParentId = "";
	public String getParentId(){
		return this.ParentId;
	}
	public void setParentId(String value){
		this.ParentId = value;
	}
	
	
	//组织名称
	private String Name = "";
	public String getName(){
		return this.Name;
	}
	public void setName(String value){
		this.Name = value;
	}
	
	
	//描述
	private String Description = "";
	public String getDescription(){
		return this.Description;
	}
	public void setDescription(String value){
		this.Description = value;
	}
	
	
	//类型
	private int Type = 0;
	public int getType(){
		return this.Type;
	}
	public void setType(int value){
		this.Type = value;
	}
	
	
	//所在地
	private String Area = "";
	public String getArea(){
		return this.Area;
	}
	public void setArea(String value){
		this.Area = value;
	}
	
	
	//LOGO ID
	private String Head = "";
	public String getHead(){
		return this.Head;
	}
	public void setHead(String value){
		this.Head = value;
	}
	
	
	//小头像ID
	private String Head150 = "";
	public String getHead150(){
		return this.Head150;
	}
	public void setHead150(String value){
		this.Head150 = value;
	}
	
	
	//大头像ID
	private String Head360 = "";
	public String getHead360(){
		return this.Head360;
	}
	public void setHead360(String value){
		this.Head360 = value;
	}
	
	
	//成员数量
	private int MemberCnt = 0;
	public int getMemberCnt(){
		return this.MemberCnt;
	}
	public void setMemberCnt(int value){
		this.MemberCnt = value;
	}
	
	
	//地址
	private String Address = "";
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	
	
	//企业简称
	private String ShortName = "";
	public String getShortName() {
		return ShortName;
	}
	public void setShortName(String shortName) {
		ShortName = shortName;
	}
	
	
	//创建时间
	private String CreateTime = "";
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	
	
	//是否是实名认证
	private int IsTrue = 0;
	public int getIsTrue() {
		return IsTrue;
	}
	public void setIsTrue(int isTrue) {
		IsTrue = isTrue;
	}
	/**
	 * True only when IsTrue is exactly 1. Values such as 0, 2 or -1 all give false.
	 */
	public boolean checkIsTrue(){
		return this.IsTrue == 1;
	}
	
	
	//职务
	private String Job = "";
	public String getJob() {
		return Job;
	}
	public void setJob(String job) {
		Job = job;
	}
	/**
	 * The display name is the full Name, not ShortName.
	 */
	@Override
	public String getShowName() {
		return Name;
	}
	
	
	//网址
	private String Website = "";
	public String getWebsite() {
		return Website;
	}
	public void setWebsite(String website) {
		Website = website;
	}
	
	
	//消息数量，扩展属性
	private int messageCount = 0;
	public int getMessageCount() {
		return messageCount;
	}
	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}
	
	/**
	 * Keeps the last text built by getSubShowText. It is marked transient, so default Java
	 * serialization skips it.
	 */
	private transient String subString;
	/**
	 * Looks up the Industry code and the AreaCode field (not Area) in the two managers' caches. It
	 * adds both results to a StringValuesBulider in that order, then calls toString with a
	 * full-width vertical bar and returns that text. Each call rebuilds subString and overwrites
	 * it.
	 */
	public String getSubShowText(Context context) {
		StringValuesBulider svb = new StringValuesBulider();
		svb.add(IndustryManager.getInstance().getValueFromCache(getIndustry()));
		svb.add(CityManager.getInstance().getValueFromCache(this.getAreaCode()));
		subString = svb.toString("｜");
		return subString;
	}
	
	
	//所属地
	private String AreaCode = "";
	public String getAreaCode() {
		return AreaCode;
	}
	public void setAreaCode(String areaCode) {
		AreaCode = areaCode;
	}
	
	
	//状态
	private int Status = 0;
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	
	
	//所属行业
	private String Industry = "";
	public String getIndustry() {
		return Industry;
	}
	public void setIndustry(String industry) {
		Industry = industry;
	}
	
	
	private String Waiter = "";
	public String getWaiter() {
		return Waiter;
	}
	public void setWaiter(String waiter) {
		Waiter = waiter;
	}
	
	
	private String WaiterTel = "";
	public String getWaiterTel() {
		return WaiterTel;
	}
	public void setWaiterTel(String waiterTel) {
		WaiterTel = waiterTel;
	}
	
	
	//所属行业字符串
	private String IndustryString = null;
	/**
	 * Starts as null rather than empty text, so callers must handle null. getSubShowText does not
	 * read this field; it looks the industry text up from the cache.
	 */
	public String getIndustryString() {
		return IndustryString;
	}
	public void setIndustryString(String industryString) {
		IndustryString = industryString;
	}
	
	
	//所属地字符串
	private String AreaString = null;
	/**
	 * Also starts null and is separate from the cached city lookup that getSubShowText does on
	 * AreaCode.
	 */
	public String getAreaString() {
		return AreaString;
	}
	public void setAreaString(String areaString) {
		AreaString = areaString;
	}
	
	
	//是否已制定组织章程
	private int HadConstitution = 0;
	public int getHadConstitution() {
		return HadConstitution;
	}
	public void setHadConstitution(int hadConstitution) {
		HadConstitution = hadConstitution;
	}
	/**
	 * True only for the value 1, the same rule that checkIsTrue uses.
	 */
	public boolean isHadConstitution(){
		return HadConstitution == 1;
	}

	
	//所有者
	private String OwnerUser = "";
	public String getOwnerUser() {
		return OwnerUser;
	}
	public void setOwnerUser(String ownerUser) {
		OwnerUser = ownerUser;
	}

	
	//所有者帐号
	private String OwnerAccount = "";
	public String getOwnerAccount() {
		return OwnerAccount;
	}
	public void setOwnerAccount(String ownerAccount) {
		OwnerAccount = ownerAccount;
	}
}
