/*
 * Declares read-only access to a comment's author, addressee and content text.
 */
package com.valdevio.im.dataFramework.model;

/**
 * 评论接口
 */
public interface IComment {
    
    public String getUserName() ;
    
    public String getUserId() ;
    
    public String getToUserName() ;
    
    public String getToUserId() ;
    
    public String getContent() ;
    
}
