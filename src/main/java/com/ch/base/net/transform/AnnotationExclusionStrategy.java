/*
 * Gson exclusion rule that skips any field annotated with TokenField, ExcludeParam or
 * ExcludeSerialized, comparing each annotation's type by identity. GsonTransformer.serialize
 * registers it for serialization only.
 */
package com.ch.base.net.transform;

import com.ch.base.net.annotation.ExcludeParam;
import com.ch.base.net.annotation.ExcludeSerialized;
import com.ch.base.net.annotation.TokenField;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.Annotation;

public class AnnotationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        for (Annotation annotation : fieldAttributes.getAnnotations()) {
            if (annotation.annotationType() == TokenField.class ||
                    annotation.annotationType() == ExcludeParam.class ||
                    annotation.annotationType() == ExcludeSerialized.class)
                return true;
        }
        return false;
    }

    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        // No class is skipped as a whole; exclusion happens only per field.
        return false;
    }
}
