package club.brivoza.app.wallet.model.request

import com.ch.base.net.params.BaseTokenParam

/***
 *
 * @description 获取钱包记录
 */
class GetWalletRecordsParam(
        /***
         * 最早的一条数据的时间，以此作为当前的查询依据
         */
        val time: Long
) :BaseTokenParam()
