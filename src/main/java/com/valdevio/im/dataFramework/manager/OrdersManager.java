/*
 * Lazily created singleton for order records. It pairs an OrdersDal for local storage with one
 * OrderService instance for server calls, and uses the order service path from Config.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.OrdersDal;
import com.valdevio.im.dataFramework.model.Orders;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.OrderService;

public class OrdersManager extends ManagerBase<Orders> {

	private OrderService webService;
	private static OrdersManager instance;
	/**
	 * The first call builds the instance with the application context from AppManager; later calls
	 * return the same object, so its single OrderService is shared.
	 */
	public static OrdersManager getInstance(){
		if (instance==null)
			instance=new OrdersManager(AppManager.getContext());
		return instance;
	}
	private OrdersManager(Context context) {
		super(context);
		this.servicePath =  Config.getOrderPath();
		this.webService=new OrderService();
	}
	public OrderService getWebService(){
		return this.webService;
	}
	@Override
	protected DalBase<Orders> createDal(Context context) {
		return new OrdersDal(context);
	}

}
