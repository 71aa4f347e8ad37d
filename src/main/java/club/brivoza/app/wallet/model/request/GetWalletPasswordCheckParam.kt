package club.brivoza.app.wallet.model.request

import com.ch.base.net.params.BaseTokenParam

/**
 *
 * @description 获取钱包密码校验
 */
class GetWalletPasswordCheckParam(
        /**密码*/
       val password :String
) :BaseTokenParam()
