/*
 * Colors the rows of a score-rule table by adapter position. Even and odd rows alternate
 * background and text colors, and the first two positions are repainted in a header style.
 */
package club.brivoza.app.usercenter.ui.adapter

import android.graphics.Color

import club.brivoza.app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SweetRuleReduceScoreAdapter() :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_sweet_rule_reduce_score_item) {
    override fun convert(helper: BaseViewHolder, item: String) {

        if (helper.adapterPosition % 2 == 0) {
            helper.setBackgroundColor(
                R.id.freame_sweet_rule_reduce_score,
                Color.parseColor("#FFF2F2F5")
            )
            helper.setTextColor(R.id.tv_sweet_rule_reduce_score, Color.parseColor("#FF474766"))
        } else {
            helper.setBackgroundColor(
                R.id.freame_sweet_rule_reduce_score,
                Color.parseColor("#FFF7F7FA")
            )
            helper.setTextColor(R.id.tv_sweet_rule_reduce_score, Color.parseColor("#FF6962B7"))
        }
        // Runs after the parity branch so it overrides it: positions 0 and 1 get the header
        // colors, 2 gets the even colors and 3 the odd ones.
        if (helper.adapterPosition < 2) {
            //标题    FF6962B7

            helper.setBackgroundColor(
                R.id.freame_sweet_rule_reduce_score,
                Color.parseColor("#FFEAEAF6")
            )
            helper.setTextColor(R.id.tv_sweet_rule_reduce_score, Color.parseColor("#FF6962B7"))
        }
        helper.setText(R.id.tv_sweet_rule_reduce_score, item)
    }

}
