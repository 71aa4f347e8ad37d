/*
 * Turns server responses into model objects with Gson, and serializes request parameter objects to
 * JSON. Responses arrive either as raw bytes, decoded with a named charset, or as a Reader.
 * Serialization drops the fields that IgnoreStrategy excludes.
 */
package com.ch.base.net.transformer;

import com.ch.base.net.APIStatus;
import com.ch.base.net.params.JsonParam;
import com.ch.base.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * 默认的数据转成器
 */
public class DefaultTransformer implements Transformer {

    private static final String TAG = DefaultTransformer.class.getSimpleName();

    @Override
    public <T> T transform(String url, Class<T> cls, String contentType, byte[] data, APIStatus apiStatus) {
        T model = null;
        try {
            // contentType is used as a charset name, such as "UTF-8". An unknown name throws
            // UnsupportedEncodingException and the fallback below runs. Gson parse errors are not
            // caught here, so they reach the caller.
            model = new Gson().fromJson(new String(data, contentType), cls);
        } catch (UnsupportedEncodingException e) {
            Logger.error("transform Exception: " + e.getMessage());
            e.printStackTrace();
            // The fallback decodes the bytes with the platform default charset.
            model = new Gson().fromJson(new String(data), cls);
        }
        return model;
    }

    @Override
    public <T> T transform(String url, Class<T> cls, Reader reader, APIStatus apiStatus) {
        T model = null;
        try{
            // Unlike the byte version, any failure here, including malformed JSON, is only logged,
            // and null is returned.
            model = new Gson().fromJson(reader, cls);
        } catch (Exception e) {
            Logger.error("url: " + url);
            Logger.error("transform Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return model;
    }

    @Override
    public String jsonString(JsonParam jsonParam) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.addSerializationExclusionStrategy(new IgnoreStrategy());//过滤 APIToken 和 APIHeader 字段
        Gson gson = gsonBuilder.create();
        return gson.toJson(jsonParam);
    }
}
