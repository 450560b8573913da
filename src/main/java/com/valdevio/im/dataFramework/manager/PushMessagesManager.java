/*
 * Data manager for push messages, built through its public constructor with no shared instance; it
 * hands the base class a PushMessagesDal and keeps the typed reference.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.PushMessagesDal;
import com.valdevio.im.dataFramework.model.PushMessage;

public class PushMessagesManager extends ManagerBase<PushMessage> {

	private PushMessagesDal dal;

	public PushMessagesManager(Context context) {
		super(context);
	}

	@Override
	protected DalBase<PushMessage> createDal(Context context) {
		this.dal = new PushMessagesDal(context);
		return this.dal;
	}

}
