/*
 * Defines what a chat peer exposes to chat code: a voip name, a display name, an icon, a chat
 * type, and admin and empty flags. ImAccount reports CHATTYPE_ACCOUNT and ImGroup reports
 * CHATTYPE_GROUP.
 */
package com.valdevio.im.dataFramework.model;

/**
 * 会话对象
 */
public interface IChatObject {
    
    public final static int CHATTYPE_ACCOUNT = 0 ;
    public final static int CHATTYPE_GROUP = 1 ;
    
    /**
     * 获取会话方voip用户名
     * @return
     */
    public String getVoip();
    
    
    /**
     * 获取显示的用户名，如果是用户取账号Name，如果是团队群取群名称
     * @return
     */
    public String getShowName();

    
    /**
     * 获取头像
     * @return
     */
    public String getIcon();
    
    
    /**
     * 会话类型
     * @return
     */
    public int getChatType();
    
    
    /**
     * ImAccount returns false here; ImGroup decides from its member role and owner.
     */
    public boolean isAdmin();
    
    /**
     * 判断会话对象是否为空
     * @return
     */
    public boolean isEmpty() ;
}
