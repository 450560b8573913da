/*
 * Typed list of Country items; it adds no behaviour beyond ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Country;

/**
 * 国家列表
 */
public class CountryList extends ListBase<Country> {
    private static final long serialVersionUID = 1L;

}
