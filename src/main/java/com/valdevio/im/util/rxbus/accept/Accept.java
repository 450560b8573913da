/*
 * A method annotation kept at runtime so it can be read by reflection. It pairs a list of
 * AcceptType entries with one AcceptScheduler choice.
 */
package com.valdevio.im.util.rxbus.accept;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解标签，方法使用
 * <p>
 * "value",接收类型列表,默认为空;
 * <p>
 * "acceptScheduler",设置执行的线程,默认为"AcceptScheduler.MAIN_THREAD" 主线程执行
 * <p>
 */

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Accept {


    AcceptType[] value() default {
    };

    AcceptScheduler acceptScheduler() default AcceptScheduler.MAIN_THREAD;
}
