/*
 * Binds each string item to the title view of the pay-security tip layout, one row per string.
 */
package club.brivoza.app.wallet.ui.adapter

import club.brivoza.app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 支付安全 提示项
 */
class PaySecurityAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_pay_security)
{
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_pay_security_title, item)
    }
}
