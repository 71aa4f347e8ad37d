package com.ch.base.net.converter;

import com.ch.base.net.params.JsonParam;

import java.io.Reader;

/**
 * 接口：JSON转换器
 */
public interface JsonConverter {

	/**
	 * 将Json转换成一个Java对象返回去
	 * @param url  请求JSON返回结果对应的URL
	 * @param classOfT  Java对象
	 * @param json  Json内容
	 */
	<T> T parse(String url, Class<T> classOfT, Reader json);

	/**
	 * Java对象转成Json字符串
	 * @param param 要转换的Java对象
	 */
	String toJson(JsonParam param);
}
