/*
 * Marks wallet detail entries as serializable multi-type adapter items and names the three item
 * type values 0, 1 and 2.
 */
package club.brivoza.app.usercenter

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

interface WalletDetailInterface : MultiItemEntity, Serializable {
    companion object {
        /**
         * 主页面
         */
        const val _MAIN = 0
        /**
         * 交易记录
         */
        const val _TRANSACTION_RECORD = 1
        /**
         * 暂无订单
         */
        const val _NO_RECORD = 2
    }
}
