package club.brivoza.app.wallet.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

/***
 *
 * @description 提现申请
 */
class PostWalletWithdrawApplyParam(
        /***提现额度*/
       val  money:Float,
        /***密码*/
        val password : String,
        /***是否验证支付宝*/
       val  validateZfb:Boolean
) : BaseTokenParam(), JsonParam
