package com.ch.base.net.result;

/**
 * 一般失败结果类
 */
public class ErrorResult implements CommonResult {

	/**返回码**/
	public String code;
	/** 返回描述	*/
	public String desc;
}
