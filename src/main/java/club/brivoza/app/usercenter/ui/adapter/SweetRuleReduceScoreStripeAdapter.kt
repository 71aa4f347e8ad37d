/*
 * Paints a score-rule table whose background stripes change every two rows. Only the background is
 * set here; the text color comes from the layout.
 */
package club.brivoza.app.usercenter.ui.adapter

import android.graphics.Color

import club.brivoza.app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SweetRuleReduceScoreStripeAdapter() : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_sweet_rule_reduce_score_item) {

    override fun convert(helper: BaseViewHolder, item: String) {

            // Even p uses p/2 and odd p uses (p+1)/2. So position 0 gets the first color, 1–2 the
            // second, 3–4 the first, 5–6 the second, and so on.
            if (helper.adapterPosition % 2 == 0) {//判断偶数是否有余数，
                if (helper.adapterPosition / 2 % 2 == 0) {
                    helper.setBackgroundColor(R.id.freame_sweet_rule_reduce_score, Color.parseColor("#FFF2F2F5"))
                } else {
                    helper.setBackgroundColor(R.id.freame_sweet_rule_reduce_score, Color.parseColor("#FFF7F7FA"))
                }
            } else {
                if ((helper.adapterPosition + 1) / 2 % 2 == 0) {
                    helper.setBackgroundColor(R.id.freame_sweet_rule_reduce_score, Color.parseColor("#FFF2F2F5"))
                } else {
                    helper.setBackgroundColor(R.id.freame_sweet_rule_reduce_score, Color.parseColor("#FFF7F7FA"))
                }
            }


            helper.setText(R.id.tv_sweet_rule_reduce_score, item)

    }
}
