/*
 * Method marker with an optional string value that defaults to empty, retained at runtime for
 * reflective lookup.
 */
package com.ch.base.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiPath {

    String value() default "";

}
