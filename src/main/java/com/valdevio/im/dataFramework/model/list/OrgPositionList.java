/*
 * List of OrgPosition models that sorts itself by layer, then by sort value, passing itself as the
 * comparator.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.OrgPosition;

import java.util.Collections;
import java.util.Comparator;

public class OrgPositionList extends ListBase<OrgPosition> implements Comparator<OrgPosition> {
	
	private static final long serialVersionUID = 1L;
	
	public void sortByLayer(){
		Collections.sort(this, this);
	}
	
	@Override
	public int compare(OrgPosition lft, OrgPosition rft) {
		if(lft == null && rft == null){
			return 0;
		}
		if(lft == null){
			return 1;
		}
		if(rft == null){
			return -1;
		}
		if(lft.getLayer() == rft.getLayer()){
			if(lft.getSort() < rft.getSort()){
				return -1;
			}else{
				if(lft.getSort() == rft.getSort()){
					return 0;
				}else{
					return 1;
				}
			}
		}else{
			if(lft.getLayer() < rft.getLayer()){
				return -1;
			}else{
				return 1;
			}
		}
	}

}
