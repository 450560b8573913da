/*
 * Holds a member of an organization with contact details, job, company, organization, department,
 * group, status, role and head image URL, shown both as a selectable item and as a classified list
 * item. KeyId is returned by getKeyFieldValue, getKeyId and getCode; getShowName gives the name,
 * getClassify the job and getContent the company. getIcon and getSubString build their display
 * values on first use and keep them in the fields icon and subString.
 */
package com.valdevio.im.dataFramework.model;

import android.content.Context;

import com.valdevio.im.R;
import com.valdevio.im.adapter.IClassifyItemShow;

import java.util.UUID;

public class OrganizationMember extends SelectBase implements IClassifyItemShow{

	private String KeyId;
	private String Name;
	private String Job;
	private String Company;
	private String WebSite;
	private String IDCard;

	/**
	 * Filled by getIcon from HeadUrl; this class has no setter for it.
	 */
	private String icon;

	private String Mobile;
	private String Email;
	private String OrganizationID;
	private String UserId;
	private String Status;
	private String MemberGroupID;
	private String DepartmentId;
	private String HeadUrl ;
	private String Message ;

	private int Sort;

	private String Role;
	public String getRole() {
		return Role;
	}

	public void setRole(String role) {
		Role = role;
	}

	public int getSort() {
		return Sort;
	}

	public void setSort(int sort) {
		Sort = sort;
	}

	public String getCompanyPosition() {
		return CompanyPosition;
	}

	public void setCompanyPosition(String companyPosition) {
		CompanyPosition = companyPosition;
	}

	private String CompanyPosition;

	public OrganizationMember()
	{
		super();
		// All string fields except icon, Role and subString start empty, not null, and the key is
		// then replaced by a random UUID.
		KeyId=this.Name=this.WebSite=this.IDCard=this.Mobile=this.Email=this.Job=this.Company=OrganizationID=UserId=Status=this.MemberGroupID=DepartmentId=HeadUrl=CompanyPosition=Message="";
		KeyId = UUID.randomUUID().toString();
		Sort=0;
	}
	
	/**
	 * Uses the given key as is instead of a random UUID; the other strings except icon, Role and
	 * subString start empty as in the no-argument constructor, and Sort stays 0.
	 */
	public OrganizationMember(String KeyId)
	{
		super();
		this.Name=this.WebSite=this.IDCard=this.Mobile=this.Email=this.Job=this.Company=OrganizationID=UserId=Status=this.MemberGroupID=DepartmentId=HeadUrl=CompanyPosition=Message="";
		this.KeyId = KeyId;
	}

	/**
	 * The key field value is KeyId, the same as getCode() and getKeyId().
	 */
	@Override
	public Object getKeyFieldValue() {
		return this.KeyId;
	}
	
	public String getName() {
		return Name;
	}

	public void setName(String value) {
		Name = value;
	}

	public String getJob() {
		return Job;
	}

	public void setJob(String value) {
		Job = value;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String value) {
		Company = value;
	}

	public String getWebSite() {
		return WebSite;
	}

	public void setWebSite(String value) {
		WebSite = value;
	}

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String value) {
		IDCard = value;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String value) {
		Mobile = value;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String value) {
		Email = value;
	}

	public String getOrganizationID() {
		return OrganizationID;
	}

	public void setOrganizationID(String value) {
		OrganizationID = value;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String value) {
		UserId = value;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String value) {
		Status = value;
	}

	public String getMemberGroupID() {
		return MemberGroupID;
	}

	public void setMemberGroupID(String value) {
		MemberGroupID = value;
	}

	@Override
	public String getShowName() {
		return Name;
	}

	@Override
	public String getIcon() {
		// Builds the small icon from HeadUrl only while none is stored; if HeadUrl is also empty
		// the method returns the null or empty stored value. Because the result is kept, a later
		// setHeadUrl does not change an icon that has already been created.
		if(icon == null||icon.isEmpty()){
            if(HeadUrl != null&&!HeadUrl.isEmpty()){
                icon = this.createSmallIcon(HeadUrl);
            }
        }
        return icon;
	}

	@Override
	public String getCode() {
		return KeyId;
	}

	@Override
	public int getDefaultIcon() {
		return R.drawable.default_user;
	}

	@Override
	public String getClassify() {
		return Job;
	}

	@Override
	public String getContent() {
		return Company;
	}

	@Override
	public String getKeyId() {
		return KeyId;
	}

	public void setKeyId(String keyId) {
		KeyId = keyId;
	}

	public String getHeadUrl() {
		return HeadUrl;
	}

	public void setHeadUrl(String headUrl) {
		HeadUrl = headUrl;
	}

	/**
	 * Cache for getSubString; it stays null until the first call.
	 */
	private String subString;
	public String getSubString(Context context)
	{
		
		// Computed only while null; once built, later setJob or setCompany calls do not change the
		// returned text.
		if(subString == null )
		{
			StringBuffer sb = new StringBuffer();
			sb.append(this.Job);
			if(this.Company != null &&!Company.isEmpty()){
				// The separator is added only when some job text is already there, so job
				// "Manager" with company "North Branch" gives "Manager | North Branch", while an
				// empty job gives just "North Branch".
				if(sb.length() > 0)
					sb.append(" | ");
				sb.append(Company);
			}
			subString = sb.toString();
		}
		return subString;
	}

	public String getDepartmentId() {
		return DepartmentId;
	}

	public void setDepartmentId(String departmentId) {
		DepartmentId = departmentId;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}
}
