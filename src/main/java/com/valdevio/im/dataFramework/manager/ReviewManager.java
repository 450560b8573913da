/*
 * Ties the generic base manager to review records by handing it a new ReviewDal; each instance is
 * built with a context, with no shared instance.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.ReviewDal;
import com.valdevio.im.dataFramework.model.Review;

/**
 * 社交点评通用数据管理类
 * 
 * 
 */
public class ReviewManager extends ManagerBase<Review> {

	public ReviewManager(Context context) {
		super(context);
	}

	@Override
	protected DalBase<Review> createDal(Context context) {
		return new ReviewDal(context);
	}

}
