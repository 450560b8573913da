/*
 * Integer codes for local errors, for server results such as 101 and 1000, and for events covering
 * forced updates, organization apply handling and memory errors.
 */
package com.valdevio.im.dataFramework.util;

public class  ErrorCode {
    public static final int E_NOSDCARD = 1001;
    public static final int E_STATE_RECODING = 1002;
    public static final int E_UNKOWN = 1003;
    //服务器代码返回值
    public static final int NOMORE = 101; //No more data

    public static final int SUCCESS = 1000;

    //强制更新事件
    public static final int MUST_UPDATE = 10000;

    //组织申请记录处理
    public static final int ORG_APPLY_RECORD_HANDLE = 20000;


    public static final int MEMORY_ERROR = 30000;

}
