/*
 * Lazily created singleton that manages payment records through a PayDal, using the AppManager
 * context on first access and adding nothing beyond the inherited behaviour.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.PayDal;
import com.valdevio.im.dataFramework.model.Pay;

public class PayManager extends ManagerBase<Pay> {

	private static PayManager instance;
	public static PayManager getInstance(){
		if (instance==null)
			instance=new PayManager(AppManager.getContext());
		return instance;
	}
	
	private PayManager(Context context) {
		super(context);
	}
	@Override
	protected DalBase<Pay> createDal(Context context) {
		return new PayDal(context);
	}
}
