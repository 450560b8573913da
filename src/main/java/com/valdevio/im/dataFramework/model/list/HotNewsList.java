/*
 * Typed list of HotNews items; it adds no behaviour beyond ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.HotNews;

/**
 * 热点新闻
 */
public class HotNewsList extends ListBase<HotNews> {

	private static final long serialVersionUID = 1L;

}
