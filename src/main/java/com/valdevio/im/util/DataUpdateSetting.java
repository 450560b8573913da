/*
 * Serializable holder of the last update times for friends and for app messages. Both start one
 * day before construction, so a new setting reads as last updated a day ago.
 */
package com.valdevio.im.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * 数据更新配置对象
 */
public class DataUpdateSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    private Date friendLastUpdateTime;
    private Date appmsgLastUpdateTime;

    public DataUpdateSetting(){
        Calendar ca = Calendar.getInstance();
        // Subtracting one from Calendar.DATE rolls back across month and year boundaries.
        ca.add(Calendar.DATE,-1);
        friendLastUpdateTime = ca.getTime();
        // getTime is called twice, so the two fields hold separate Date objects and mutating one
        // leaves the other unchanged.
        appmsgLastUpdateTime = ca.getTime();
    }

    /**
     * 获取人脉最后更新时间
     * @return 更新时间
     */
    public Date getFriendLastUpdateTime() {
        return friendLastUpdateTime;
    }

    /**
     * 设置人脉最后更新时间
     * @param friendLastUpdateTime 更新时间
     */
    public void setFriendLastUpdateTime(Date friendLastUpdateTime) {
        this.friendLastUpdateTime = friendLastUpdateTime;
    }

    /**
     * 获取应用消息更新时间
     * @return 更新时间
     */
    public Date getAppmsgLastUpdateTime() {
        return appmsgLastUpdateTime;
    }

    /**
     * 设置应用消息最后更新时间
     * @param appmsgLastUpdateTime 更新时间
     */
    public void setAppmsgLastUpdateTime(Date appmsgLastUpdateTime) {
        this.appmsgLastUpdateTime = appmsgLastUpdateTime;
    }
}
