/*
 * Wallet record result holding a time value and its record item list.
 */
package club.brivoza.app.wallet.model.entity

import com.ch.base.net.result.CommonResult

class SWalletRecordVO : CommonResult
{

    var time: Long? = null

    /***记录列表*/
    var recordList: ArrayList<SWalletRecordItemVO>? = null
}
