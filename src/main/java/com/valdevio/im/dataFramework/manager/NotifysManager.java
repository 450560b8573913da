/*
 * Keeps notification records in local storage through a NotifysDal. Inserts are deduplicated by
 * account and record, and rows can be deleted in bulk by account and notification type.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.NotifysDal;
import com.valdevio.im.dataFramework.model.Notifys;

public class NotifysManager extends ManagerBase<Notifys> {
	public NotifysManager(Context context) {
		super(context);
	}
	@Override
	protected DalBase<Notifys> createDal(Context context) {
		return new NotifysDal(context);
	}
	@Override
	public void add(Notifys entity) {
		// Looks up a row with the same AccountId and RecordId first; when one exists, the new
		// entity is dropped silently rather than updated.
		String where = "AccountId=? and RecordId=?";
		String[] values = new String[] { entity.getAccountId(),
				entity.getRecordId() };
		Notifys item = dal.get(where, values);
		if (item == null)
			super.add(entity);
	}

	public void Delete(String accountId, String type) {
		String where = "AccountId=? and Type=?";
		String[] values = new String[] { accountId, type };
		dal.delete(where, values);
	}

}
