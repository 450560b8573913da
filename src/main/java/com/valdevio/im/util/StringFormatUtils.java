/*
 * Singleton that turns data values into display strings from app resources; the first getInstance
 * call fixes the context, and later calls ignore their argument.
 */
package com.valdevio.im.util;

import android.content.Context;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.VCard;

/**
 * 类名称：StringFormatUtils
 * 类描述：将各种数据类型通过这个工具类转换成相应的字符串
 */
public class StringFormatUtils {
    private static StringFormatUtils instance = null;
    private Context context;

    public static StringFormatUtils getInstance(Context context) {
        if (instance == null) {
            instance = new StringFormatUtils(context);
        }
        return instance;
    }

    private StringFormatUtils(Context context) {
        this.context = context.getApplicationContext();                    //安全的context,在静态调用时不会出现内存溢出
    }

    /**
     * 通过用户的性别代码得到性别的字符串标识
     *
     * @param sex 性别代码
     * @return 性别String
     */
    public String getSexString(int sex) {
        // Only VCard.SIX_MAN yields the male string; every other code, including unknown ones,
        // yields the female string.
        if (sex == VCard.SIX_MAN) {
            return context.getString(R.string.sex_man);
        }else{
            return context.getString(R.string.sex_woman);
        }
    }
}
