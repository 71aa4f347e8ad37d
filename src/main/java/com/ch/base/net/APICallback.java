/*
 * Base callback for network results: onSuccess and onFailed both end by calling the empty
 * onFinish, so a subclass that overrides either must call super to keep onFinish firing. A single
 * transformer, set for the whole process, can rewrite an error status through customErrorMessage.
 * NetApiUtil.processFailedData calls customErrorMessage before onFailed.
 */
package com.ch.base.net;

/**
 * <p>接受网络结果的默认回调
 */
public class APICallback implements IAPICallback {
	public static interface NetWorkErrorHandler {
		/**
		 * 处理网络异常
		 * 
		 * @return 是否处理
		 */
		@SuppressWarnings("unused")
		public boolean handleNetWorkError();
	}

	public static interface ICustomMessageTransformer {
		public void TransformErrorMessage(APIStatus status);
	}

	/**
	 * Shared by every instance; the setter replaces it for all callbacks at once.
	 */
	private static ICustomMessageTransformer sCustomMessageTransformer;

	public static void setsCustomMessageTransformer(ICustomMessageTransformer transformer) {
		sCustomMessageTransformer = transformer;
	}

	public APICallback() {
	}

	public APICallback(NetWorkErrorHandler netWorkErrorHanlder) {
		mNetworkHandler = netWorkErrorHanlder;
	}

	protected NetWorkErrorHandler mNetworkHandler;

	public NetWorkErrorHandler getNetworkHandler() {
		return mNetworkHandler;
	}

	@Override
	public void onSuccess(Object data) {
		onFinish();
	}

	/**
	 * Does nothing until a transformer is set.
	 */
	public void customErrorMessage(APIStatus status) {
		if (sCustomMessageTransformer != null) {
			sCustomMessageTransformer.TransformErrorMessage(status);
		}
	}

	@Override
	public void onFailed(APIStatus status) {
		onFinish();
	}

	@Override
	public void onFinish() {

	}

	public void onNoResult() {
		// A missing result is reported as a failure with code SERVER_ERROR_EMPTY_RESPONSE, so it
		// also ends in onFinish.
		onFailed(new APIStatus(NetCode.ServerError.SERVER_ERROR_EMPTY_RESPONSE, "Empty response"));
	}

	public void setNetworkHandler(NetWorkErrorHandler handler) {
		mNetworkHandler = handler;
	}
}
