/*
 * Holds a wallet detail result that is both a CommonResult and a WalletDetailInterface; every
 * field stays null until filled, so readers must handle null.
 */
package club.brivoza.app.wallet.model.entity

import club.brivoza.app.usercenter.WalletDetailInterface
import com.ch.base.net.result.CommonResult

class SWalletDetailVO : CommonResult, WalletDetailInterface
{
    // Always reports item type 0.
    override fun getItemType(): Int {
        return 0
    }

    /***余额*/
    var wallet: Int? = null

    /***是否已经设置了钱包密码*/
    var hasPassword: Boolean? = null

    /***盐*/
    var salt: String? = null

    /***最低提现额度*/
    var limitMin: Int? = null

    /***提成比例*/
    var brokerage : Float? = null

    /***支付宝绑定信息*/
    var walletAlipay: WalletAlipay ? = null
}
