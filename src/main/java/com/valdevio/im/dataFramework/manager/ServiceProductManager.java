/*
 * Shared manager for service products: one lazily built instance bound to the application context,
 * pointed at the service product path, with its own ServiceProductService client and a
 * ServiceProductDal for local rows.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.ServiceProductDal;
import com.valdevio.im.dataFramework.model.ServiceProduct;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.ServiceProductService;

/**
 * 服务产品实体管理类
 * 
 * 
 */
public class ServiceProductManager extends ManagerBase<ServiceProduct> {

	private static ServiceProductManager instance;

	/**
	 * 获取实例
	 * 
	 * @return 返回当前对象实例
	 */
	public static ServiceProductManager getInstance() {
		if (instance == null) {
			instance = new ServiceProductManager(AppManager.getContext());
		}
		return instance;
	}

	private ServiceProductService webService;

	public ServiceProductService getWebService() {
		return webService;
	}

	private ServiceProductManager(Context context) {
		super(context);
		this.servicePath = Config.getServiceProductPath();
		// The manager owns this client, so getWebService returns the same object on every call.
		this.webService = new ServiceProductService();
	}

	@Override
	protected DalBase<ServiceProduct> createDal(Context context) {
		return new ServiceProductDal(context);
	}
}
