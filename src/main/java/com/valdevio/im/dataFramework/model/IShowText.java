/*
 * Declares one method returning the text to show for an object.
 */
package com.valdevio.im.dataFramework.model;

/** 
 * 显示的内容
 */
public interface IShowText {

	public String getShowText() ;
	
}
