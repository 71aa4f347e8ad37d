/*
 * Holds the settings that NetApiUtil uses: the INetApi that performs requests, an optional log
 * uploader, and a list of IAPIErrorHandle per error code. handleError looks up the list for a
 * status code and offers the status to each handler in registration order. A disposable handler is
 * dropped once it has handled the status. The status then always goes to the uploader.
 */
package com.ch.base.net;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *     网络API管理器配置
 */

public class ManagerConfig {
	/**
	 * Key is an error code; value is the list of handlers in registration order.
	 */
	private SparseArray<ArrayList<IAPIErrorHandle>> mErrorHandle;

	private IAPIErrorHandle mErroUpLoader;
	private INetApi mNetApi;

	public ManagerConfig() {
		super();
		mErrorHandle = new SparseArray<ArrayList<IAPIErrorHandle>>(4);
	}

	public static boolean isAPISuccessCode(int code) {
		// Only 200 counts as success.
		return NetCode.ServerError.SERVER_ERROR_NO_ERROR == code;
	}

	/**
	 * 注册异常处理
	 * 
	 * @param erro
	 *            异常码
	 * @param handle
	 *            异常处理句柄
	 */
	public void registerErrorHandle(int erro, IAPIErrorHandle handle) {
		ArrayList<IAPIErrorHandle> handleList = mErrorHandle.get(erro);

		if (handleList == null) {
			handleList = new ArrayList<IAPIErrorHandle>();
		}

		// A handler equal to one already in the list is not added twice for that code, but one
		// handler may be registered under several codes.
		if (!handleList.contains(handle)) {
			handleList.add(handle);
		}

		mErrorHandle.put(erro, handleList);
	}

	/**
	 * 异常通知
	 * 
	 * @param erro
	 */
	public void handleError(APIStatus erro) {
		// Holds the map's lock while the handlers run.
		synchronized (mErrorHandle) {
			ArrayList<IAPIErrorHandle> handleList = mErrorHandle.get(erro.getCode());

			if (handleList != null) {
				for (Iterator<IAPIErrorHandle> iter = handleList.iterator(); iter.hasNext();) {
					IAPIErrorHandle handle = iter.next();
					// isDisposable is asked only after handleError returns true, so a disposable
					// handler that declines stays registered; removal goes through the iterator so
					// the loop can continue.
					if ((handle.handleError(erro) && handle.isDisposable())) {
						// 是否是可重复使用的，不是才删除
						iter.remove();
					}
				}
			}
		}
		// Runs for every status, whether or not any handler was registered or accepted it.
		sendApiLog(erro);
	}

	protected void sendApiLog(APIStatus erro) {
		if (mErroUpLoader != null) {
			mErroUpLoader.sendApiLog(erro);
		}
	}

	/**
	 * 注销某个异常的特定处理
	 * 
	 * @param erro
	 * @param handle
	 */
	public void unreisterErrorHandle(int erro, IAPIErrorHandle handle) {
		ArrayList<IAPIErrorHandle> handleList = mErrorHandle.get(erro);

		if (handleList != null && handleList.contains(handle)) {
			handleList.remove(handle);
		}
	}

	/**
	 * 注销一个异常处理器
	 * 
	 * @param handle
	 */
	public void unreisterErrorHandle(IAPIErrorHandle handle) {
		for (int i = 0; i < mErrorHandle.size(); i++) {
			ArrayList<IAPIErrorHandle> handleList = mErrorHandle.valueAt(i);

			if (handleList != null && handleList.contains(handle)) {
				handleList.remove(handle);
			}
		}
	}

	/**
	 * 注销全部处理句柄
	 * 
	 * @param erro
	 */
	public void unreisterErrorHandle(int erro) {
		// Drops the whole list for that code, not just one handler.
		mErrorHandle.remove(erro);
	}

	public INetApi getNetApi() {
		return mNetApi;
	}

	public void setNetApi(INetApi mNetApi) {
		this.mNetApi = mNetApi;
	}

	public void setApiErroLogUpLoader(IAPIErrorHandle mErroUpLoader) {
		this.mErroUpLoader = mErroUpLoader;
	}
}
