/*
 * Method marker with an optional string value, empty by default, retained at runtime for
 * reflective reading.
 */
package com.ch.base.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiHeader {

    String value() default "";

}
