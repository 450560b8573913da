/*
 * Aggregates an organization's details in one serializable object: the organization itself, its
 * pictures, an OrganizationRole, related organization lists, honors, sponsors, positions, cadres,
 * federation data, a membership flag and a menu string. Setters fill each part independently. Two
 * derived readers interpret the raw values: getMenuList splits the comma-separated menu, and
 * checkIsMember turns the integer flag into a boolean.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.Federation;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.OrganizationRole;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.list.HonorList;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;
import com.valdevio.im.dataFramework.model.list.OrgCadreList;
import com.valdevio.im.dataFramework.model.list.OrgPositionList;
import com.valdevio.im.dataFramework.model.list.SponsorList;

import java.io.Serializable;

public class OrganizationMore implements Serializable {
	
	/**
	 * Pinned so Java serialization compares this fixed value, not a computed one, when reading a
	 * stored instance back.
	 */
	private static final long serialVersionUID = 1L;

	private ImOrganization Organization;

	private AttachmentList Pictures;

	private OrganizationRole Role;

	private ImOrganizationList UnderList;

	private HonorList HonorList;

	private SponsorList SponsorList;

	private OrgPositionList PositionList;

	private OrgCadreList CadreList;

	private ImOrganizationList FederationList;

	private Federation FederationConfig;

	/**
	 * Raw membership flag; only the value 1 counts as a member in checkIsMember.
	 */
	private int isMember;

	/**
	 * Tokens expected inside the comma-separated menu string; a token matches only with exact
	 * spelling and case, because getMenuList does no normalization.
	 */
	public final static String MENU_DETAILS = "details";

	public final static String MENU_WEBSITE = "website";

	public final static String MENU_MEMBERS = "members";

	public final static String MENU_GROUPS = "groups";

	public final static String MENU_ACTIVITY = "activity";

	public final static String MENU_NEWS = "news";

	public final static String MENU_APPMSG = "appmsg";

	public final static String MENU_ADMIN = "admin";

	public final static String MENU_ENTERPRISE = "enterprise";

	public final static String MENU_ORGRELATION = "orgrelation";

	public final static String MENU_HELPER = "helper";

	public final static String MENU_ORGSERVICES = "orgservices";

	/**
	 * Comma-separated menu tokens, e.g. "details,members,admin"; null means no menu.
	 */
	private String menu;

	public ImOrganization getOrganization() {
		return Organization;
	}

	public void setOrganization(ImOrganization organization) {
		Organization = organization;
	}

	public AttachmentList getPictures() {
		return Pictures;
	}

	public void setPictures(AttachmentList pictures) {
		Pictures = pictures;
	}

	public OrganizationRole getRole() {
		return Role;
	}

	public void setRole(OrganizationRole role) {
		Role = role;
	}

	public ImOrganizationList getUnderList() {
		return UnderList;
	}

	public void setUnderList(ImOrganizationList underList) {
		UnderList = underList;
	}


	public HonorList getHonorList() {
		return HonorList;
	}

	public void setHonorList(HonorList honorList) {
		HonorList = honorList;
	}

	public SponsorList getSponsorList() {
		return SponsorList;
	}

	public void setSponsorList(SponsorList sponsorList) {
		SponsorList = sponsorList;
	}

	public OrgPositionList getPositionList() {
		return PositionList;
	}

	public void setPositionList(OrgPositionList positionList) {
		PositionList = positionList;
	}

	public OrgCadreList getCadreList() {
		return CadreList;
	}

	public void setCadreList(OrgCadreList cadreList) {
		CadreList = cadreList;
	}

	public ImOrganizationList getFederationList() {
		return FederationList;
	}

	public void setFederationList(ImOrganizationList federationList) {
		FederationList = federationList;
	}


	public Federation getFederationConfig() {
		return FederationConfig;
	}

	public void setFederationConfig(Federation federationConfig) {
		FederationConfig = federationConfig;
	}

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	/**
	 * Splits on commas without trimming, so "details, website" yields " website", which doesn't
	 * equal MENU_WEBSITE. String.split drops trailing empty pieces, so "details," gives one
	 * element, while an empty string gives a single empty element.
	 */
	public String[] getMenuList() {
		if (this.menu == null) {
			return new String[] {};
		} else {
			return this.menu.split(",");
		}
	}

	public int getIsMember() {
		return isMember;
	}

	public void setIsMember(int isMember) {
		this.isMember = isMember;
	}
	/**
	 * Only a flag of exactly 1 means membership; 0, 2 or -1 all give false.
	 */
	public boolean checkIsMember()
	{
		return this.isMember == 1;
	}
}
