package club.brivoza.app.wallet.model.request

import com.ch.base.net.params.BaseTokenParam

/***
 *
 * @description 获取交易密码忘记密码的验证码
 */
class GetWalletPasswordForgetCheckcodeParam(
        /**验证码*/
        val checkcode :String
) :BaseTokenParam()
