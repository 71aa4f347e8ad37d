package com.ch.base.net;

import com.ch.base.net.params.BaseParam;
import com.ch.base.net.result.BaseResult;

import java.util.Map;

/**
 * The requests NetApiUtil hands on (ManagerConfig.setNetApi).
 */
public interface INetApi {
    <T> void commonPost(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack);

    <T> void commonPut(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack);

    <T> void commonDelete(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack);

    <T> T commonSyncGet(String baseUrl, Map<String, String> params, Class<T> clz, APIStatus status);

    <T> void commonPost(String baseUrl, Map<String, ?> paramMap, Class<T> clz, APICallback callBack);

    <T, K extends BaseResult<T>> void post(String baseUrl, Map<String, ?> paramMap, Class<K> clz, APICallback callBack);

    <T, K extends BaseResult<T>> void post(String baseUrl, BaseParam baseParam, Class<K> clz, APICallback callBack);

    <T, K extends BaseResult<T>> void post(String baseUrl, ParametersUtils paramters, Class<K> clz, APICallback callBack);

    <T> void commonGet(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack);

    <T> void commonGet(String baseUrl, BaseParam baseParam, String signKeyName, Class<T> clz, APICallback callBack);

    <T, K extends BaseResult<T>> void get(String baseUrl, ParametersUtils paramters, Class<K> clz, APICallback callBack);

    <T> void commonGet(String baseUrl, ParametersUtils parameters, Class<T> clz, APICallback callBack);

    <T, K extends BaseResult<T>> void get(String baseUrl, Map<String, String> paramMap, Class<K> clz, APICallback callBack);

    <T, K extends BaseResult<T>> void get(String baseUrl, BaseParam baseParam, Class<K> clz, APICallback callBack);
}
