/*
 * CommonResult carrying one token string; NimTokenResult extends it unchanged.
 */
package club.brivoza.app.nim.model;

import com.ch.base.net.result.CommonResult;

/**
 * 描    述：需要初始化的参数
 */
public class NimToken implements CommonResult {
    public String token;
}
