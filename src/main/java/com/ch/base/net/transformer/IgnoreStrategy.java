/*
 * Gson exclusion rule that keeps token and header fields out of serialized JSON;
 * DefaultTransformer.jsonString registers it.
 */
package com.ch.base.net.transformer;

import com.ch.base.net.annotation.APIHeader;
import com.ch.base.net.annotation.APIToken;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.Annotation;

/**
 * gson ignore 策略
 */
public class IgnoreStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // Whole classes are never skipped; exclusion works per field only.
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Returns true as soon as any annotation on the field is APIToken or APIHeader, so every
        // other field is serialized.
        for (Annotation annotation : f.getAnnotations()) {
            if (annotation.annotationType() == APIToken.class || annotation.annotationType() == APIHeader.class) {
                return true;
            }
        }
        return false;
    }

}
