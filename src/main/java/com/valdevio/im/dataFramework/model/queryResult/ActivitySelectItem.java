/*
 * Adapts an activity id and an organization name to the SelectBase contract. The activity id
 * serves as both the key value and the code, the organization name is the display name, and
 * getIcon always returns null.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.SelectBase;

public class ActivitySelectItem extends SelectBase {

	private String ActivityId;
	
	private String OrgName;

	public String getOrgName() {
		return OrgName;
	}

	public void setOrgName(String orgName) {
		OrgName = orgName;
	}

	public String getActivityId() {
		return ActivityId;
	}

	public void setActivityId(String activityId) {
		ActivityId = activityId;
	}

	@Override
	public Object getKeyFieldValue() {
		return ActivityId;
	}

	@Override
	public String getShowName() {
		return OrgName;
	}

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public String getCode() {
		return ActivityId;
	}

}
