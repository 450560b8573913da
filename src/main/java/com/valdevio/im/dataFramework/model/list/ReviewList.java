/*
 * List of Review models kept oldest first by record date. Reviews whose key id is already present
 * are skipped.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Review;

public class ReviewList extends ListBase<Review> {

	private static final long serialVersionUID = 1L;


	/**
	 * Inserts before the first review with a later record date, so equal dates keep arrival order.
	 * For example, 1,3 plus 2 gives 1,2,3. Returns true only when inserted.
	 */
	public boolean addReview(Review entity){
		boolean added = false;
		if(!exist(entity)){
			added = true;
			boolean insert = false;
			for(int i=0;i<size();i++){
				Review review = get(i);
				int result = review.getRecordDate().compareTo(entity.getRecordDate());
				if(result > 0){
					add(i, entity);
					insert = true;
					break;
				}
			}

			if(!insert){
				add(entity);
			}
		}
		return added;
	}

	public boolean exist(Review entity){
		Review review = find(entity.getKeyId());
		return review != null;
	}

	/**
	 * True as soon as any review's isShow accepts the given ids. An empty list gives false.
	 */
	public boolean hasData(String authId, String accountId){
		boolean result = false;
		for(Review review : this){
			if(review.isShow(authId, accountId)){
				result = true;
				break;
			}
		}
		return result;
	}
}
