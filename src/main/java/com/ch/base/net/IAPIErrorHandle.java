package com.ch.base.net;

/**
 *     统一处理Api网络异常
 */

public interface IAPIErrorHandle {
	/**
	 * 处理异常
	 *
	 * @param code 异常码
	 * @return 是否处理, 如果处理返回true
	 */
	public boolean handleError(APIStatus code);

	/**
	 * 是否是一次性订阅，如true，当处理过后将从集合中删除
	 * 
	 */
	public boolean isDisposable();
	
	/**
	 * 上传Api结果日志,可以把状态码及状态码对应的解析结果保存起来供日后分析
	 * @param code
	 */
	public void sendApiLog(APIStatus code);
}
