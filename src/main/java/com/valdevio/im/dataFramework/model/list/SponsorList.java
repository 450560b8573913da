/*
 * Typed list of Sponsor models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Sponsor;

public class SponsorList extends ListBase<Sponsor> {

	private static final long serialVersionUID = 1L;

}
