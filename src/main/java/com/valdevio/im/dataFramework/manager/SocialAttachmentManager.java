/*
 * Shared manager for social attachments that gives the base class a SocialAttachmentDal and is
 * built once, on first request.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.SocialAttachmentDal;
import com.valdevio.im.dataFramework.model.SocialAttachment;

/**
 * 社交附件管理类
 * 
 * 
 */
public class SocialAttachmentManager extends ManagerBase<SocialAttachment> {

	private static SocialAttachmentManager instance;

	/**
	 * 获取实例
	 * 
	 * @return 返回当前对象实例
	 */
	public static SocialAttachmentManager getInstance(Context context) {
		// Only the first call's context is used; later calls return the existing instance and
		// ignore their argument.
		if (instance == null) {
			instance = new SocialAttachmentManager(context);
		}
		return instance;
	}

	private SocialAttachmentManager(Context context) {
		super(context);
	}

	@Override
	protected DalBase<SocialAttachment> createDal(Context context) {
		return new SocialAttachmentDal(context);
	}

}
