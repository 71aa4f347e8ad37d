package com.ch.base.net.result;

import java.io.Serializable;

/**
 * 接口：网络请求响应请求结果
 */
public interface CommonResult extends Serializable {
}
