/*
 * Typed list of Federation items; it adds no behaviour of its own beyond ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Federation;

/**
 * 产品职能列表
 */
public class FederationList extends ListBase<Federation> {

	private static final long serialVersionUID = 1L;
}
