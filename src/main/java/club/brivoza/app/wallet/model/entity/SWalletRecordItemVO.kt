package club.brivoza.app.wallet.model.entity

import club.brivoza.app.usercenter.WalletDetailInterface

/**
 * 钱包交易记录；itemtype 1 为记录，2 为“暂无记录”占位
 */
class SWalletRecordItemVO : WalletDetailInterface
{
    var itemtype: Int = WalletDetailInterface._TRANSACTION_RECORD

    override fun getItemType(): Int {
        return itemtype
    }

    /***头像*/
    var icon: String? = null

    /***描述*/
    var msg: String? = null

    /***时间*/
    var time: Long? = null

    /***金额（分），收入为正*/
    var money: Int? = null

    /***点击跳转*/
    var redirect: SWalletRecordRedirectVO? = null
}
