package club.brivoza.app.wallet.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

/***
 *
 * @description 更新钱包密码
 */
class PutWalletPasswordUpdateParam(
        /***旧密码*/
       var  oldPassword :String,
        /**密码*/
        var password: String,
        /**加盐*/
        var salt: String
):BaseTokenParam(),JsonParam
