package com.ch.base.net;

import com.ch.base.net.params.BaseParam;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Map;

/**
 * Entry of the annotated API interfaces (see ApiProxyFactory): sends each call through the
 * configured HttpRequester with the verb of its annotation (ApiName GET, ApiHeader POST, ApiQuery
 * PUT, ApiPath DELETE), and hands every outcome to the callback (dispatch).
 */
public class NetManager {
    private static final NetManager instance = new NetManager();
    private static final ApiConfig apiConfig = new ApiConfig();

    private final ErrorRecorder errorRecorder = new ErrorRecorder();
    private final TransformErrorHandler errorHandler = new TransformErrorHandler();

    public static NetManager getInstance() {
        return instance;
    }

    public static ApiConfig getApiConfig() {
        return apiConfig;
    }

    public ErrorRecorder getErrorRecorder() {
        return errorRecorder;
    }

    public TransformErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public static void requestGet(String url, BaseParam param, ApiCallback callback, Method method) {
        callback = orEmpty(callback);
        apiConfig.getHttpCallback().get(url, param, resultType(callback, method), callback);
    }

    public static void requestPost(String url, BaseParam param, ApiCallback callback, Method method) {
        callback = orEmpty(callback);
        apiConfig.getHttpCallback().post(url, param, resultType(callback, method), callback);
    }

    public static void requestDelete(String url, BaseParam param, ApiCallback callback, Method method) {
        callback = orEmpty(callback);
        apiConfig.getHttpCallback().delete(url, param, resultType(callback, method), callback);
    }

    public static void requestPut(String url, BaseParam param, ApiCallback callback, Method method) {
        callback = orEmpty(callback);
        apiConfig.getHttpCallback().put(url, param, resultType(callback, method), callback);
    }

    /** Posts form fields (files as multipart) to a full URL, e.g. an upload domain. */
    public static <T> void upload(String url, Map<String, ?> params, Class<T> clazz, ApiCallback callback) {
        apiConfig.getHttpCallback().post(url, params, clazz, orEmpty(callback));
    }

    /**
     * A 2xx status gives onSuccess; any other runs the global handlers of its code, then the
     * message transformer, then onFailed. onFinish follows either way.
     */
    public static <T> void dispatch(T t, APIStatus status, ApiCallback callback) {
        if (status.getCode() >= 200 && status.getCode() < 300) {
            callback.onSuccess(t);
        } else {
            apiConfig.handleError(status);
            callback.customErrorMessage(status);
            callback.onFailed(status);
        }
        callback.onFinish();
    }

    private static ApiCallback orEmpty(ApiCallback callback) {
        return callback != null ? callback : new ApiCallback();
    }

    /**
     * The class a response is decoded into: the callback's resultClass, else the type argument the
     * callback's class gives ApiCallback, else the one the API method declares for its callback
     * parameter, else Object.
     */
    static Class<?> resultType(ApiCallback callback, Method method) {
        Class<?> type = callback.resultClass();
        for (Class<?> c = callback.getClass(); type == null && c != ApiCallback.class && c != null; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ApiCallback.class.isAssignableFrom(rawClass(((ParameterizedType) superType).getRawType()))) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (!(arg instanceof TypeVariable)) {
                    type = rawClass(arg);
                }
            }
        }
        if (type == null && method != null) {
            for (Type p : method.getGenericParameterTypes()) {
                if (p instanceof ParameterizedType && ApiCallback.class.isAssignableFrom(rawClass(((ParameterizedType) p).getRawType()))) {
                    type = rawClass(((ParameterizedType) p).getActualTypeArguments()[0]);
                }
            }
        }
        return type != null ? type : Object.class;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        } else if (type instanceof TypeVariable) {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            return bounds.length > 0 ? rawClass(bounds[0]) : Object.class;
        } else if (type instanceof GenericArrayType) {
            return java.lang.reflect.Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        return Object.class;
    }

    /** Passes bodies that could not be decrypted to the error reporter. */
    public static class ErrorRecorder {
        public void record(Object source, String data) {
            NetErrorListener reporter = apiConfig.getErrorReporter();
            if (reporter != null) {
                reporter.onRequestError(source, data);
            }
        }
    }

    /** A body that could not be parsed: reported, and a 2xx status becomes a failure. */
    public static class TransformErrorHandler {
        public void handleError(Exception e, String url, APIStatus status) {
            NetErrorListener reporter = apiConfig.getErrorReporter();
            if (reporter != null) {
                reporter.onTransformError(e, url, status);
            }
            if (status.getCode() >= 200 && status.getCode() < 300) {
                status.code(NetCode.HttpStatus.TRANSFORM_ERROR).message("数据解析失败");
            }
        }
    }
}
