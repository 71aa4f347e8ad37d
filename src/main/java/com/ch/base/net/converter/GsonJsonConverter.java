/*
 * Converts between JSON and Java objects with Gson. parse reads a response with a plain Gson, so
 * the field exclusions do not apply when reading; if anything throws, it logs the URL and the
 * message and returns null. toJson serializes a JsonParam through AnnotatedFieldExclusion, so
 * TokenParam and CommonParam fields stay out of the body.
 */
package com.ch.base.net.converter;

import com.ch.base.net.params.JsonParam;
import com.ch.base.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;

/**
 * 基于Gson的JSON工具
 */
@SuppressWarnings("WeakerAccess")
public class GsonJsonConverter implements JsonConverter {
	private static final String TAG = "a";

	/**
	 * 解析Json，失败时返回null
	 */
	@Override
	public final <T> T parse(String url, Class<T> classOfT, Reader json) {
		T result = null;
		try {
			// A new Gson is built on each call, so no Gson instance or its configuration is shared
			// between calls.
			result = new Gson().fromJson(json, classOfT);
		} catch (Exception e) {
			Logger.error("url: " + url);
			Logger.error("transform Exception: " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 转换成一个Json
	 */
	@Override
	public final String toJson(JsonParam param) {
		GsonBuilder builder = new GsonBuilder();
		builder.setExclusionStrategies(new AnnotatedFieldExclusion());
		return builder.create().toJson(param);
	}
}
