package com.ch.base.net;

import com.ch.base.net.params.BaseParam;
import com.ch.base.net.result.BaseResult;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The requests of NetApiUtil (ManagerConfig.setNetApi), sent through the app's HttpRequester. The common*
 * calls hand the parsed body to the callback; get and post read the {code, data, msg} envelope through
 * NetApiUtil.processDataResult.
 */
public class RequesterNetApi implements INetApi {
    private final HttpRequester requester;

    public RequesterNetApi(HttpRequester requester) {
        this.requester = requester;
    }

    private static <T> ApiCallback<T> plain(final APICallback callBack) {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T t) {
                callBack.onSuccess(t);
            }

            @Override
            public void onFailed(APIStatus status) {
                callBack.onFailed(status);
            }
        };
    }

    private static <K extends BaseResult<?>> ApiCallback<K> enveloped(final APICallback callBack) {
        return new ApiCallback<K>() {
            @Override
            public void onSuccess(K result) {
                NetApiUtil.processDataResult((BaseResult<Object>) result,
                        new APIStatus(NetCode.ServerError.SERVER_ERROR_NO_ERROR, ""), callBack);
            }

            @Override
            public void onFailed(APIStatus status) {
                callBack.onFailed(status);
            }
        };
    }

    private static String withQuery(String baseUrl, Map<String, String> params) {
        StringBuilder url = new StringBuilder(baseUrl);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                try {
                    url.append(url.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "utf-8"));
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }
        return url.toString();
    }

    @Override
    public <T> void commonPost(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack) {
        requester.post(baseUrl, baseParam, clz, plain(callBack));
    }

    @Override
    public <T> void commonPut(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack) {
        requester.put(baseUrl, baseParam, clz, plain(callBack));
    }

    @Override
    public <T> void commonDelete(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack) {
        requester.delete(baseUrl, baseParam, clz, plain(callBack));
    }

    @Override
    public <T> T commonSyncGet(String baseUrl, Map<String, String> params, Class<T> clz, APIStatus status) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(withQuery(baseUrl, params)).build()).execute()) {
            status.code(response.code());
            String body = response.body() == null ? "" : response.body().string();
            return response.isSuccessful() ? new Gson().fromJson(body, clz) : null;
        } catch (Exception e) {
            status.code(NetCode.HttpStatus.NETWORK_ERROR).message(String.valueOf(e.getMessage()));
            return null;
        }
    }

    @Override
    public <T> void commonPost(String baseUrl, Map<String, ?> paramMap, Class<T> clz, APICallback callBack) {
        requester.post(baseUrl, paramMap, clz, plain(callBack));
    }

    @Override
    public <T, K extends BaseResult<T>> void post(String baseUrl, Map<String, ?> paramMap, Class<K> clz, APICallback callBack) {
        requester.post(baseUrl, paramMap, clz, enveloped(callBack));
    }

    @Override
    public <T, K extends BaseResult<T>> void post(String baseUrl, BaseParam baseParam, Class<K> clz, APICallback callBack) {
        requester.post(baseUrl, baseParam, clz, enveloped(callBack));
    }

    @Override
    public <T, K extends BaseResult<T>> void post(String baseUrl, ParametersUtils paramters, Class<K> clz, APICallback callBack) {
        requester.post(baseUrl, paramters.getReqMap(), clz, enveloped(callBack));
    }

    @Override
    public <T> void commonGet(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack) {
        requester.get(baseUrl, baseParam, clz, plain(callBack));
    }

    @Override
    public <T> void commonGet(String baseUrl, BaseParam baseParam, String signKeyName, Class<T> clz, APICallback callBack) {
        requester.get(baseUrl, baseParam, clz, plain(callBack));
    }

    @Override
    public <T, K extends BaseResult<T>> void get(String baseUrl, ParametersUtils paramters, Class<K> clz, APICallback callBack) {
        requester.get(paramters.getReqURL(baseUrl), new BaseParam(), clz, enveloped(callBack));
    }

    @Override
    public <T> void commonGet(String baseUrl, ParametersUtils parameters, Class<T> clz, APICallback callBack) {
        requester.get(parameters.getReqURL(baseUrl), new BaseParam(), clz, plain(callBack));
    }

    @Override
    public <T, K extends BaseResult<T>> void get(String baseUrl, Map<String, String> paramMap, Class<K> clz, APICallback callBack) {
        requester.get(withQuery(baseUrl, paramMap), new BaseParam(), clz, enveloped(callBack));
    }

    @Override
    public <T, K extends BaseResult<T>> void get(String baseUrl, BaseParam baseParam, Class<K> clz, APICallback callBack) {
        requester.get(baseUrl, baseParam, clz, enveloped(callBack));
    }
}
