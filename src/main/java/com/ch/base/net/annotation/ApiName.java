/*
 * Method marker carrying an optional string value, empty by default, kept at runtime so reflection
 * can read it.
 */
package com.ch.base.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiName {

    String value() default "";

}
