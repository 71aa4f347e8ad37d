package club.brivoza.app.wallet.model.entity

import java.io.Serializable

/**
 * 提现支付宝账户
 */
class WalletAlipay : Serializable
{
    /***支付宝账号*/
    var account: String? = null

    /***支付宝实名*/
    var name: String? = null
}
