/*
 * Typed list of SocialAttachment models, with all behaviour inherited from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.SocialAttachment;

public class SocialAttachmentList extends ListBase<SocialAttachment> {
	
	private static final long serialVersionUID = 1L;

}
