package club.brivoza.app.wallet.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

/***
 *
 * @description 设置钱包密码
 */
class PutWalletPasswordSettingParam(
        /**密码*/
        var password: String,
        /**加盐*/
        var salt: String
):BaseTokenParam(),JsonParam
