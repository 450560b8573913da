package com.valdevio.im.dataFramework.model.queryResult;

import com.rj.framework.structs.ResultEx;

/**
 * Reply to a post picture upload: the addresses of the picture and of its thumbnail.
 */
public class PostPhotoResult extends ResultEx {

	private String img_original;

	private String img_thumbnail;

	public String getImg_original() {
		return img_original;
	}

	public String getImg_thumbnail() {
		return img_thumbnail;
	}
}
