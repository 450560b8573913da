/*
 * Holds a position within an organization: a generated key, name, numeric sort order, remark,
 * owning organization key and a layer number, with getKeyFieldValue and getKeyId returning the
 * same key.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

public class OrgPosition extends ModelBase{


	private int Layer;
	public int getLayer() {
		return Layer;
	}

	public void setLayer(int layer) {
		Layer = layer;
	}

	private String KeyId;
	private String Name;
	private int Sort ;	
	private String Remark ;
	private String OrganizationId;

	
	public OrgPosition() {
		// Strings start empty, not null, and the empty key is replaced right after by a random
		// UUID; Layer keeps Java's default of 0.
		KeyId =this.Name = Remark=OrganizationId="";	
		Sort = 0;
		KeyId=UUID.randomUUID().toString();
	}

	@Override
	public Object getKeyFieldValue()
	{
		return KeyId;
	}
	
	public String getKeyId() {
		return KeyId;
	}

	public void setKeyId(String value) {
		KeyId = value;
	}

	public String getName() {
		return Name;
	}

	public void setName(String value) {
		Name = value;
	}

	public int getSort() {
		return Sort;
	}

	public void setSort(int value) {
		Sort = value;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String value) {
		Remark = value;
	}

	public String getOrganizationId() {
		return OrganizationId;
	}

	public void setOrganizationId(String value) {
		OrganizationId = value;
	}
	
}
