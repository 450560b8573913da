/*
 * Typed list of Social models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Social;

public class SocialList extends ListBase<Social> {

	private static final long serialVersionUID = 1L;

}
