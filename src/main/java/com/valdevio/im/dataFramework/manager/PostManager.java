/*
 * Singleton for post records that pairs a PostDal for local rows with its own PostService, and
 * sets the service path to the friend path from Config.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.PostDal;
import com.valdevio.im.dataFramework.model.Post;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.PostService;

public class PostManager extends ManagerBase<Post> {

	private PostService webService;
	private static PostManager instance;
	/**
	 * Created on the first call with the AppManager context; the same instance and PostService
	 * serve all later calls.
	 */
	public static PostManager getInstance(){
		if (instance==null)
			instance=new PostManager(AppManager.getContext());
		return instance;
	}
	private PostManager(Context context) {
		super(context);
		this.servicePath =  Config.getFriendPath();
		this.webService=new PostService();
	}
	
	public PostService getWebService(){
		return this.webService;
	}

	@Override
	protected DalBase<Post> createDal(Context context) {
		return new PostDal(context);
	}

}
