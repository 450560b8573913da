/*
 * Typed list of ProductType models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.ProductType;

public class ProductTypeList extends ListBase<ProductType> {

	private static final long serialVersionUID = 1L;

}
