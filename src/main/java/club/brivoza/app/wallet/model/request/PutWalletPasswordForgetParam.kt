package club.brivoza.app.wallet.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

/***
 *
 * @description 忘记交易密码
 */
class PutWalletPasswordForgetParam(
        var  checkcode:String,
        /**密码*/
        var password: String,
        /**加盐*/
        var salt: String
) :BaseTokenParam (),JsonParam
