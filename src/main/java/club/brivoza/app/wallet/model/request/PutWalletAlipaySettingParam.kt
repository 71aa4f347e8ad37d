package club.brivoza.app.wallet.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

/***
 *
 * @description 设置提现支付宝
 */
class PutWalletAlipaySettingParam(
        /**支付宝账号*/
        var alipayAccount: String,
        /**支付宝名称*/
        var alipayName: String
) : BaseTokenParam(), JsonParam
