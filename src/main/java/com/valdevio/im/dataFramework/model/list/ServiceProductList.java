/*
 * Typed list of ServiceProduct models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.ServiceProduct;

public class ServiceProductList extends ListBase<ServiceProduct> {

	private static final long serialVersionUID = 1L;

}
