/*
 * List of VCardContact models. It orders first-flagged contacts ahead of the others, filters out
 * private entries, and picks the first mobile or email contact.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.VCardContact;

import java.util.Collections;
import java.util.Comparator;

public class VCardContactList extends ListBase<VCardContact> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Flagged contacts compare equal to each other, so the stable sort keeps their relative order.
	 * Unflagged contacts follow, in ascending record time.
	 */
	public void sort(){
		Collections.sort(this, new Comparator<VCardContact>() {
			@Override
			public int compare(VCardContact lhs, VCardContact rhs) {
				
				int result=0;
				
				if (rhs.checkIsFrist())
				{
					result=lhs.checkIsFrist() ? 0 : 1;
				}
				else if (lhs.checkIsFrist())
				{
					result=-1;
				}
				else
				{
					result=lhs.getRecordTime().compareTo(rhs.getRecordTime());
				}		
				
				return result;
			}
		});
	}
	
	/**
	 * Returns a new sorted list without private items and leaves this list unchanged.
	 */
	public VCardContactList getShowList(){
		VCardContactList list = new VCardContactList();
		for(VCardContact item : this){
			if(!item.isPrivacy()){
				list.add(item);
			}
		}
		list.sort();
		return list;
	}
	
	/**
	 * Sorts this list in place first, so a flagged mobile contact wins. Returns an empty string
	 * when no contact has type mobile.
	 */
	public String getFirstMobile(){
		String res = "";
		sort();
		for(VCardContact item : this){
			if("mobile".equals(item.getContactType())){
				res=item.getContact();
				break;
			}
		}
		
		return res;
	}
	
	/**
	 * Works like getFirstMobile for the email type, and also reorders this list.
	 */
	public String getFirstEmail(){
		String res = "";
		sort();
		for(VCardContact item : this){
			if("email".equals(item.getContactType())){
				res=item.getContact();
				break;
			}
		}
		
		return res;
	}
}
