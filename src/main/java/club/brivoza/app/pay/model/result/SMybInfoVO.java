/*
 * Result giving the user's candy count as a long.
 */
package club.brivoza.app.pay.model.result;

import com.ch.base.net.result.CommonResult;

public class SMybInfoVO implements CommonResult {
    public long candies;//糖果数
}
