/*
 * Gson exclusion strategy used when serializing: a field is left out of the JSON when it carries
 * TokenParam or CommonParam, and no class is ever excluded as a whole.
 */
package com.ch.base.net.converter;

import com.ch.base.net.annotation.CommonParam;
import com.ch.base.net.annotation.TokenParam;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.Annotation;

/**
 * 注解修饰的字段，不落实到Json中去
 */
public final class AnnotatedFieldExclusion implements ExclusionStrategy {

	/*忽略添加了{@link TokenParam}和{@link CommonParam}注解的字段*/
	@Override
	public final boolean shouldSkipField(FieldAttributes f) {
		for (Annotation annotation : f.getAnnotations()) {
			// Both annotations have runtime retention, so Gson can see them here through
			// reflection, and the match is on their exact type.
			if (annotation.annotationType() == TokenParam.class
					|| annotation.annotationType() == CommonParam.class) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
