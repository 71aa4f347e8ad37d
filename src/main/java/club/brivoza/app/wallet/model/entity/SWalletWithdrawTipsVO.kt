/*
 * Withdrawal tips result whose real arrival amount defaults to 0.0.
 */
package club.brivoza.app.wallet.model.entity

import com.ch.base.net.result.CommonResult

class SWalletWithdrawTipsVO : CommonResult
{

    /***实际到账*/
    var realMoney: Double = 0.00

}
