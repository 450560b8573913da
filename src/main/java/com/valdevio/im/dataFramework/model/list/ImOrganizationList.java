package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.ImOrganization;

/**
 * List of organizations. The tag says which list it is ("myorg" or "recommendorg") inside the app;
 * Gson reads the list as a JSON array, so the tag is never part of the JSON.
 */
public class ImOrganizationList extends ListBase<ImOrganization> {

	private static final long serialVersionUID = 1L;

	private String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
