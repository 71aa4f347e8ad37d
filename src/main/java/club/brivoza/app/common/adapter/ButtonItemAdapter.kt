/*
 * Binds each string as the text of a rounded button. When the adapter is marked selected, the text
 * is grey on a white outlined background; otherwise it is white on a filled background.
 */
package club.brivoza.app.common.adapter

import android.graphics.Color
import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ButtonItemAdapter : BaseItemAdapter<String, BaseViewHolder>(R.layout.dialog_vertical_style_common_button_item) {

    /**
     * A single flag covers the whole adapter, so every row gets the same style. A change only
     * shows when rows are bound again.
     */
    private var selected = false

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_vertical_two_button_confirm, item)
        if (selected) {
            helper.setTextColor(R.id.tv_vertical_two_button_confirm, Color.parseColor("#FF7A7A99"))
            helper.setBackgroundRes(R.id.tv_vertical_two_button_confirm, R.drawable.shape_bg_white_stroke_a0a0b2_rounded_10dp)
        } else {
            helper.setTextColor(R.id.tv_vertical_two_button_confirm, Color.parseColor("#FFFFFFFF"))
            helper.setBackgroundRes(R.id.tv_vertical_two_button_confirm, R.drawable.shape_bg_ff5856d6_rounded_10dp)
        }
    }
}
