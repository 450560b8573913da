/*
 * Typed list of Honor items; it adds no behaviour beyond ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Honor;

/**
 * 荣誉列表
 */
public class HonorList extends ListBase<Honor> {

    private static final long serialVersionUID = 1L;

}
