/*
 * Result holding only the text the server returns after a cost.
 */
package club.brivoza.app.pay.model.entity;

import com.ch.base.net.result.CommonResult;

/**
 * 消糖支付结果实体
 * <p>
 * APP端使用MYB去获取物品的结果实体
 */

public class SCostMybVO implements CommonResult {
    public String content;//返回说明文字
}
