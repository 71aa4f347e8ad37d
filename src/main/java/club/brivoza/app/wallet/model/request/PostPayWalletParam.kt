package club.brivoza.app.wallet.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

/***
 *
 * @description 钱包支付
 */
class PostPayWalletParam(
        /**支付id*/
        val id: String,
        /**密码*/
        val password: String
) : BaseTokenParam(), JsonParam
