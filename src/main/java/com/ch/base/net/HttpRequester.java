package com.ch.base.net;

import com.ch.base.net.params.BaseParam;

import java.util.Map;

/**
 * Sends API requests; each result comes back through NetManager.dispatch to the callback.
 */
public abstract class HttpRequester {
    public abstract <T> void get(String url, BaseParam params, Class<T> clazz, ApiCallback callback);

    public abstract <T> void get(String url, RequestHolder requestHolder, Class<T> clazz, ApiCallback callback);

    public abstract <T> void post(String url, Map<String, ?> params, Class<T> clazz, ApiCallback callback);

    public abstract <T> void post(String url, BaseParam params, Class<T> clazz, ApiCallback callback);

    public abstract <T> void put(String url, BaseParam params, Class<T> clazz, ApiCallback callback);

    public abstract <T> void delete(String url, BaseParam params, Class<T> clazz, ApiCallback callback);
}
