/*
 * List of OrganizationMember models that can be reordered in place by job.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.OrganizationMember;

import java.util.Collections;
import java.util.Comparator;

public class OrganizationMemberList extends ListBase<OrganizationMember> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * This no-argument overload sits beside ArrayList's sort(Comparator). It orders by natural
	 * String order of getJob, ascending.
	 */
	public void sort(){
		Collections.sort(this, new Comparator<OrganizationMember>() {
			@Override
			public int compare(OrganizationMember lhs, OrganizationMember rhs) {
				//按职务字符串排序
				return lhs.getJob().compareTo(rhs.getJob());
			}
		});
	}

}
