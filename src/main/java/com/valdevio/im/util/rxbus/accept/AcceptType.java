/*
 * A runtime method annotation, also used as Accept's element type, that pairs a string tag with a
 * class.
 */
package com.valdevio.im.util.rxbus.accept;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AcceptType {
    /**
     * When omitted, the tag is the empty string and the class is Object.class.
     */
    String tag() default "";

    Class clazz() default Object.class;
}
