/*
 * Token request withdrawing candies; the amount is a whole int.
 */
package club.brivoza.app.pay.model.request;

import com.ch.base.net.params.BaseTokenParam;

/**
 * 用户提现糖果(myb)参数
 *
 */

public class MybWithdrawParam extends BaseTokenParam {
    public int myb;
}
