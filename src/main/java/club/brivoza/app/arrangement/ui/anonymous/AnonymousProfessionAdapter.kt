/*
 * Shows careers as a single-choice list. The row at selectedPosition gets the "on" text style and
 * a light background, while every other row gets the "off" style and no background color. The last
 * row hides its bottom line. setSelectedPosition only stores the index and does not notify, so the
 * highlight moves only when rows are bound again.
 */
package club.brivoza.app.arrangement.ui.anonymous

import android.graphics.Color
import android.os.Build
import club.brivoza.app.R
import club.brivoza.app.common.model.entity.CareerPO
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import com.chad.library.adapter.base.BaseViewHolder
import android.view.View
import android.widget.TextView

class AnonymousProfessionAdapter
    : BaseItemAdapter<CareerPO, BaseViewHolder>(R.layout.adapter_anonymous_profession) {

    // Compared with adapterPosition in convert. It starts at -1 so that no row begins highlighted.
    private var selectedPosition = -1

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun convert(helper: BaseViewHolder, item: CareerPO) {
        val context = helper.itemView.context

        helper.setText(R.id.tv_anonymous_profession_text, item.label)
        if (helper.adapterPosition == selectedPosition) {
            // API 23 and above has the one-argument setTextAppearance. Older versions need the
            // overload that takes a Context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (helper.getView<View>(R.id.tv_anonymous_profession_text) as TextView).setTextAppearance(R.style.anonymous_profession_text_on)
            } else {
                (helper.getView<View>(R.id.tv_anonymous_profession_text) as TextView).setTextAppearance(context, R.style.anonymous_profession_text_on)
            }
            helper.setBackgroundColor(R.id.tv_anonymous_profession_text, Color.parseColor("#FAFAFC"))
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (helper.getView<View>(R.id.tv_anonymous_profession_text) as TextView).setTextAppearance(R.style.anonymous_profession_text_off)
            } else {
                (helper.getView<View>(R.id.tv_anonymous_profession_text) as TextView).setTextAppearance(context, R.style.anonymous_profession_text_off)
            }
            // Rows are recycled, so the background is reset here. Without this, a reused row that
            // was once selected would keep the highlight.
            helper.setBackgroundColor(R.id.tv_anonymous_profession_text, 0)
        }

        // With five careers, only the row at position 4 hides the line. Every other row shows it
        // again after recycling.
        if (helper.adapterPosition == data.size - 1) {
            helper.setGone(R.id.v_bottom_line, true)
        } else {
            helper.setGone(R.id.v_bottom_line, false)
        }
    }
}
