/*
 * Kept at runtime so AnnotationExclusionStrategy can see it; GsonTransformer.serialize applies
 * that strategy, while parse does not.
 */
package com.ch.base.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
// 这个注解用于 配合使用 Gson，修饰 字段不参与序列化
public @interface ExcludeSerialized {

}
