/*
 * Static entry point for network calls: each request method forwards to the INetApi held by the
 * shared ManagerConfig, and two processors turn a finished response into callback calls.
 * processDataResult unwraps a BaseResult envelope, checking the transport status and then the
 * envelope's own code; processCommonResult uses the status alone. Failures go through
 * processFailedData, which runs the config's error handlers (these also log), then the callback's
 * custom message step, then onFailed. Successes call onSuccess and then log. Requests throw until
 * the config holds an INetApi.
 */
package com.ch.base.net;

import android.text.TextUtils;

import com.ch.base.net.params.BaseParam;
import com.ch.base.net.result.BaseResult;
import com.ch.base.utils.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 *     网络API管理器
 */

public class NetApiUtil  {
	public static boolean skipSmartRoute = false;

	/**
	 * Starts with a ManagerConfig that has no INetApi; replaced only through setConfig.
	 */
	private static ManagerConfig sConfig = new ManagerConfig();


	protected NetApiUtil() {
	}

	public static void setConfig(ManagerConfig config) {
		// Null is ignored, so sConfig is never null.
		if (config != null) {
			synchronized (NetApiUtil.class) {
				sConfig = config;
			}
		}
	}

	public static ManagerConfig getConfig() {
		synchronized (NetApiUtil.class) {
			return sConfig;
		}
	}


	public static <T, R extends BaseResult<T>> void get(String baseUrl, Map<String, String> paramMap, Class<R> clz, APICallback callBack) {
		sConfig.getNetApi().get(baseUrl, paramMap, clz, callBack);
	}

	public static <T, R extends BaseResult<T>> void get(String baseUrl, BaseParam baseParam, Class<R> clz, APICallback callBack) {
		sConfig.getNetApi().get(baseUrl, baseParam, clz, callBack);
	}

	public static <T, R extends BaseResult<T>> void get(String baseUrl, BaseParam baseParam, String signKeyName, Class<R> clz, APICallback callBack) {
		// Builds the parameters from the object's fields, with signKeyName stored on the
		// ParametersUtils.
		ParametersUtils params = new ParametersUtils(baseParam, signKeyName);
		sConfig.getNetApi().get(baseUrl, params, clz, callBack);
	}

	public static <T, R extends BaseResult<T>> void post(String baseUrl, Map<String, ?> paramMap, Class<R> clz, APICallback callBack) {
		sConfig.getNetApi().post(baseUrl, paramMap, clz, callBack);
	}

	public static <T, R extends BaseResult<T>> void post(String baseUrl, BaseParam baseParam, Class<R> clz, APICallback callBack) {
		sConfig.getNetApi().post(baseUrl, baseParam, clz, callBack);
	}

	/**
	 * 处理通用API网络结果
	 *
	 * @param r        结果
	 * @param erro     状态码
	 * @param callBack 结果处理
	 */
	public static <T, R extends BaseResult<T>> void processDataResult(R r, APIStatus erro, APICallback callBack) {
		try {
			// The transport status is checked first; the envelope's code matters only when the
			// transport succeeded.
			if (erro.getCode() == NetCode.ServerError.SERVER_ERROR_NO_ERROR) {
				T data = null;
				// 正常的
				boolean isSuccess = false;
				if (r == null) {
					// A null envelope becomes an empty-response failure.
					erro.code(NetCode.ServerError.SERVER_ERROR_EMPTY_RESPONSE);
				} else if (ManagerConfig.isAPISuccessCode(r.code)) {
					isSuccess = true;
					data = r.data;
				} else {
					// The status takes the envelope's code and message: body code 90003 with msg m
					// turns a 200 status into 90003 with m, so handlers registered for 90003 run.
					erro.code(r.code);
					erro.message(r.msg);
				}

				if (isSuccess) {
					callBack.onSuccess(data);
					// Logged only after onSuccess returns; if onSuccess throws, the catch below
					// logs it and no API log is sent.
					sConfig.sendApiLog(erro);
				} else {
					JSONObject info = erro.getRequestInfo();
					// Copies the server message into the request info under "msg" when both exist.
					if (r != null && info != null && !TextUtils.isEmpty(r.msg)) {
						info.put("msg", r.msg);
					}
					processFailedData(erro, callBack);
				}
			} else {
				// Transport failures go straight to onFailed, with no error handlers, no custom
				// message and no API log.
				callBack.onFailed(erro);
			}
		} catch (Throwable e) {
			// Any Throwable is logged and swallowed, so it never reaches the caller; this includes
			// one from a callback or from a null callBack.
			Logger.errorWithThrowable("", e);
		}
	}


	public static <T> void commonGet(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack) {
		sConfig.getNetApi().commonGet(baseUrl, baseParam, clz, callBack);
	}

	public static <T> T commonSyncGet(String baseUrl, Map<String, String> param, Class<T> clz, APIStatus erro) {
		return sConfig.getNetApi().commonSyncGet(baseUrl, param, clz, erro);
	}

	public static <T> void commonGet(String baseUrl, BaseParam baseParam, String authKey, Class<T> clz, APICallback callBack) {
		sConfig.getNetApi().commonGet(baseUrl, baseParam, authKey, clz, callBack);
	}

	public static <T> void commonPost(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack) {
		sConfig.getNetApi().commonPost(baseUrl, baseParam, clz, callBack);
	}

	public static <T> void commonPut(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack) {
		sConfig.getNetApi().commonPut(baseUrl, baseParam, clz, callBack);
	}

	public static <T> void commonDelete(String baseUrl, BaseParam baseParam, Class<T> clz, APICallback callBack) {
		sConfig.getNetApi().commonDelete(baseUrl, baseParam, clz, callBack);
	}


	public static <T, R extends BaseResult<T>> void get(String baseUrl, Map<String, String> paramMap, Map<String, String> signMap, Class<R> clz, APICallback callBack) {
		ParametersUtils params = new ParametersUtils(paramMap, signMap, "apiSign");
		// Routed to commonGet rather than get, with sign strings taken from signMap and key name
		// "apiSign".
		sConfig.getNetApi().commonGet(baseUrl, params, clz, callBack);
	}

	public static <T, R extends BaseResult<T>> void post(String baseUrl, Map<String, String> paramMap, Map<String, String> signMap, Class<R> clz, APICallback callBack) {
		ParametersUtils params = new ParametersUtils(paramMap, signMap, "apiSign");
		sConfig.getNetApi().post(baseUrl, params, clz, callBack);
	}


	public static <T> void commonPost(String baseUrl, Map<String, ?> paramMap, Class<T> clz, APICallback callBack) {
		sConfig.getNetApi().commonPost(baseUrl, paramMap, clz, callBack);
	}

	public static <T> void processCommonResult(T r, APIStatus status, APICallback callBack) {
		try {
			if (status.getCode() == NetCode.ServerError.SERVER_ERROR_NO_ERROR) {
				if (callBack != null) {
					// callBack may be null here, and a null r still counts as success when the
					// status is 200.
					callBack.onSuccess(r);
				}
				sConfig.sendApiLog(status);
			} else {
				processFailedData(status, callBack);
			}
		} catch (Throwable e) {
			Logger.errorWithThrowable("", e);
		}
	}


	public static void processFailedData(APIStatus status, APICallback callback) {
		// Handlers run and the failure is logged before the callback; customErrorMessage runs
		// before onFailed so the callback sees any rewritten message.
		sConfig.handleError(status);
		if (callback != null) {
			callback.customErrorMessage(status);
			callback.onFailed(status);
		}
	}
}
