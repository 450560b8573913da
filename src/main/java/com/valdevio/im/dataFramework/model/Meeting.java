/*
 * Holds one meeting record: title, time, address, description, status, add time, creator,
 * organization id and name, and the attending members list. No field has an initializer, so every
 * string and the member list start null. The no-argument constructor also leaves KeyId null, and
 * getKeyFieldValue returns that field directly.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.dataFramework.model.list.OrganizationMemberList;

/*
 * 功能简述: 会议的基本资料  会议表
 * 
 */
public class Meeting extends ModelBase implements Cloneable{
	public Meeting(){
		
	}
	
	public Meeting(String keyId){
		this.KeyId = keyId;
	}
	
	private String KeyId;
	public String getKeyId() {
		return KeyId;
	}
	public void setKeyId(String keyId) {
		KeyId = keyId;
	}
	
	private String Title;
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	
	private String MeetingTime;
	public String getMeetingTime() {
		return MeetingTime;
	}
	public void setMeetingTime(String meetingTime) {
		MeetingTime = meetingTime;
	}
	
	private String Address;
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	
	private String MeetingDesc;
	public String getMeetingDesc() {
		return MeetingDesc;
	}
	public void setMeetingDesc(String meetingDesc) {
		MeetingDesc = meetingDesc;
	}
	
	
	//会议状态
	private int Status;
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	
	
	//AddTime 上报时间
	private String AddTime;
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	
	
	//组织ID
	private String OrgId;
	public String getOrgId() {
		return OrgId;
	}
	public void setOrgId(String orgId) {
		OrgId = orgId;
	}
	
	
	//创建者
	private String Creater;
	public String getCreater() {
		return Creater;
	}
	public void setCreater(String creater) {
		Creater = creater;
	}

	@Override
	public Object getKeyFieldValue() {
		return this.KeyId;
	}
	
	/**
	 * Copies through super.clone(). If that throws CloneNotSupportedException, the stack trace is
	 * printed and null is returned instead of an exception. Members is a reference field, so a
	 * field-by-field copy would share one OrganizationMemberList between both meetings, and a
	 * change to one list would show in the other.
	 */
	@Override    
	public Meeting clone() {
	    Meeting item = null;    
	    try{    
	           item = (Meeting)super.clone();    
	    }catch(CloneNotSupportedException e) {    
	        e.printStackTrace();    
	    }    
	    return item;    
	}    
	
	
	//会议所属组织名
	private String OrgName;
	public String getOrgName() {
		return OrgName;
	}
	public void setOrgName(String orgName) {
		OrgName = orgName;
	}
	
	
	//参会成员
	private OrganizationMemberList Members;
	public OrganizationMemberList getMembers() {
		return Members;
	}
	public void setMembers(OrganizationMemberList members) {
		Members = members;
	}
	
}
