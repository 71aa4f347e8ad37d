package com.ch.base.net.transformer;

import com.ch.base.net.APIStatus;
import com.ch.base.net.params.JsonParam;

import java.io.Reader;

/**
 * 数据转换成器，将从服务器返回的数据转成成对应的数据对象
 * 将对应的请求类型转成响应的 json字符串
 */
public interface Transformer {
    /**
     * Reader 转成对应的Class对象
     * @param url 请求的地址
     * @param cls 对应的需要转换的类型
     * @param reader 内容
     * @param apiStatus 附带的标示
     * @param <T> 泛型类型
     * @return 实体
     */
    <T> T transform(String url, Class<T> cls, Reader reader, APIStatus apiStatus);

    /**
     * bytes数组 转成对应的Class对象
     * @param url 请求的地址
     * @param cls 对应的需要转换的类型
     * @param content 字符编码
     * @param data 内容
     * @param apiStatus 附带的标示
     * @param <T> 泛型类型
     * @return 实体
     */
    <T> T transform(String url, Class<T> cls, String content, byte[] data, APIStatus apiStatus);

    /**
     * 将jsonparam对象转成string
     * @param jsonParam 需要传递的请求对象
     * @return string
     */
    String jsonString(JsonParam jsonParam);
}
