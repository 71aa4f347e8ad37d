package com.ch.base.net;

import com.ch.base.net.params.BaseParam;

import java.util.Map;

/**
 * Calls on full URLs (AppSettings.apiHost + path) through the same requester as the API
 * interfaces; the result class is the one given, or the callback's type argument.
 */
public class ApiClient {

    public static <T> void get(String url, BaseParam param, ApiCallback<T> callback) {
        http().get(url, param, NetManager.resultType(callback, null), callback);
    }

    public static <T> void request(String url, BaseParam param, ApiCallback<T> callback) {
        get(url, param, callback);
    }

    public static <T> void post(String url, BaseParam param, ApiCallback<T> callback) {
        http().post(url, param, NetManager.resultType(callback, null), callback);
    }

    public static <T> void put(String url, BaseParam param, ApiCallback<T> callback) {
        http().put(url, param, NetManager.resultType(callback, null), callback);
    }

    public static <T> void delete(String url, BaseParam param, ApiCallback<T> callback) {
        http().delete(url, param, NetManager.resultType(callback, null), callback);
    }

    public static <T> void delete(String url, BaseParam param, Class<T> clazz, ApiCallback callback) {
        http().delete(url, param, clazz, callback);
    }

    public static <T> void postWithMap(String url, Map<String, ?> params, Class<T> clazz, ApiCallback callback) {
        http().post(url, params, clazz, callback);
    }

    /** Hands a result and its response to the callback as NetManager.dispatch does. */
    public static void handleResponse(Object result, ApiResponse response, ApiCallback callback) {
        NetManager.dispatch(result, new APIStatus(response.getCode(), response.getMessage()), callback);
    }

    private static HttpRequester http() {
        return NetManager.getApiConfig().getHttpCallback();
    }
}
