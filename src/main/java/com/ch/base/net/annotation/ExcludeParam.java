/*
 * Field marker retained at runtime; AnnotationExclusionStrategy drops any field carrying it from
 * GsonTransformer's JSON output.
 */
package com.ch.base.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ExcludeParam {

}
