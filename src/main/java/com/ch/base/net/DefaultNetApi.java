/*
 * Implements every INetApi operation with an empty body. The asynchronous calls return without
 * invoking the callback, so onSuccess, onFailed and onFinish never fire, and commonSyncGet returns
 * null without touching the passed status. NetApiUtil sends each request to whichever INetApi is
 * installed through ManagerConfig.setNetApi, so installing this one makes every request a no-op.
 */
package com.ch.base.net;

import com.ch.base.net.params.BaseParam;
import com.ch.base.net.result.BaseResult;

import java.util.Map;

public class DefaultNetApi implements INetApi {
	@Override
	public <T> void commonPost(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack) {
	}

	@Override
	public <T> void commonPut(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack) {
	}

	@Override
	public <T> void commonDelete(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack) {
	}

	@Override
	public <T> T commonSyncGet(String baseUrl, Map<String, String> params, Class<T> clz, APIStatus status) {
		// A caller that receives null here gets no status change to explain it.
		return null;
	}

	@Override
	public <T> void commonPost(String baseUrl, Map<String, ?> paramMap, Class<T> clz, APICallback callBack) {
	}

	@Override
	public <T, K extends BaseResult<T>> void post(String baseUrl, Map<String, ?> paramMap, Class<K> clz, APICallback callBack) {

	}

	@Override
	public <T, K extends BaseResult<T>> void post(String baseUrl, BaseParam baseParam, Class<K> clz, APICallback callBack) {
	}

	@Override
	public <T, K extends BaseResult<T>> void post(String baseUrl, ParametersUtils paramters, Class<K> clz, APICallback callBack) {
	}

	@Override
	public <T> void commonGet(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack) {
	}

	@Override
	public <T> void commonGet(String baseUrl, BaseParam baseParam, String signKeyName, Class<T> clz, APICallback callBack) {
	}

	@Override
	public <T, K extends BaseResult<T>> void get(String baseUrl, ParametersUtils paramters, Class<K> clz, APICallback callBack) {
	}

	@Override
	public <T> void commonGet(String baseUrl, ParametersUtils parameters, Class<T> clz, APICallback callBack) {
	}

	@Override
	public <T, K extends BaseResult<T>> void get(String baseUrl, Map<String, String> paramMap, Class<K> clz, APICallback callBack) {
	}

	@Override
	public <T, K extends BaseResult<T>> void get(String baseUrl, BaseParam baseParam, Class<K> clz, APICallback callBack) {
	}
}
