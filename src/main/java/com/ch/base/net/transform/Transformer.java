/*
 * Converts response JSON into a typed object and a JsonParam into a JSON request string.
 */
package com.ch.base.net.transform;

import com.ch.base.net.APIStatus;
import com.ch.base.net.params.JsonParam;

public interface Transformer {
    //解析出数据
    <T> T parse(String apiPath, Class<T> cls , String data, APIStatus apiStatus);
    //将对象序列化成json串
    String serialize(JsonParam jsonParam);

}
