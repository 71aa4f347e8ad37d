package club.brivoza.app.wallet.model.request

import com.ch.base.net.params.BaseTokenParam

/**
 *
 * @description 获取提现提示
 */
class GetWalletWithdrawTipsParam(
        /***提现额度*/
       val money :Int
) :BaseTokenParam()
