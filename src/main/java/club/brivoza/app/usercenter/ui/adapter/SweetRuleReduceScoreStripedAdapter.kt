/*
 * Fills each row with its string and colours rows in bands of one shade or the other, alternating
 * band by band.
 */
package club.brivoza.app.usercenter.ui.adapter

import android.graphics.Color

import club.brivoza.app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 *  Description: 减少规则功能列表（隔行带 2条 为一组）
 *
 */
class SweetRuleReduceScoreStripedAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_sweet_rule_reduce_score_item) {

    override fun convert(helper: BaseViewHolder, item: String) {

        // Both branches amount to band = (position + 1) / 2: position 0 is band 0, positions 1 and
        // 2 are band 1, and positions 3 and 4 are band 2. Even bands take the first colour, odd
        // bands the second.
        if (helper.adapterPosition % 2 == 0) {
            val backgroundColor = if (helper.adapterPosition / 2 % 2 == 0) Color.parseColor("#FFF2F2F5") else Color.parseColor("#FFF7F7FA")
            helper.setBackgroundColor(R.id.freame_sweet_rule_reduce_score, backgroundColor)
        } else {
            val backgroundColor = if ((helper.adapterPosition + 1) / 2 % 2 == 0) Color.parseColor("#FFF2F2F5") else Color.parseColor("#FFF7F7FA")
            helper.setBackgroundColor(R.id.freame_sweet_rule_reduce_score, backgroundColor)
        }

        helper.setText(R.id.tv_sweet_rule_reduce_score, item)
    }
}
