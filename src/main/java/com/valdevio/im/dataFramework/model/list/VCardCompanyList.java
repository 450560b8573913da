/*
 * List of VCardCompany models that puts first-flagged companies ahead of the rest and picks a
 * primary company.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.VCardCompany;

import java.util.Collections;
import java.util.Comparator;

public class VCardCompanyList extends ListBase<VCardCompany> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Companies where checkFirst is true come first. Within each group, the order is ascending
	 * record time.
	 */
	public void sort(){
		Collections.sort(this, new Comparator<VCardCompany>() {
			@Override
			public int compare(VCardCompany l, VCardCompany r) {
				if(l.checkFirst() && r.checkFirst()){
					return l.getRecordTime().compareTo(r.getRecordTime());
				}else if(l.checkFirst()){
					return -1;
				}else if(r.checkFirst()){
					return  1;
				}else{
					return l.getRecordTime().compareTo(r.getRecordTime());
				}
			}
		});
	}
	
	/**
	 * Returns the first flagged company, else the element at index 0. An empty list yields a new
	 * VCardCompany that is not added to the list.
	 */
	public VCardCompany getFirstCompany(){
		VCardCompany company;
		if(this.size() != 0){
			for(VCardCompany c : this){
				if(c.checkFirst()){
					return c;
				}
			}
			company = this.get(0);
		}else{
			company = new VCardCompany();
		}
		return company;
	}
}
