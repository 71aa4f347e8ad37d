/*
 * Runtime field marker; AnnotationExclusionStrategy omits fields carrying it, such as
 * BaseTokenParam.userToken, when GsonTransformer serializes a JsonParam.
 */
package com.ch.base.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface TokenField {
    /**
     * 这个注解用于 配合使用 Gson，修饰 字段不参与序列化
     */
}
