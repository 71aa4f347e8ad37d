/*
 * Binds plain strings for a pop-up select list and styles each row by comparing it with two
 * settable strings. The selected string gets the on style, the other string gets its own off
 * style, and every remaining row gets the ordinary off style.
 */
package club.brivoza.app.common.adapter

import android.os.Build
import android.widget.TextView
import club.brivoza.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class StringSelectAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_pop_select_dialog) {

    /**
     * Set this before the list is bound; a later change only affects rows bound afterwards.
     */
    var selectedItem: String = ""
    /**
     * This is checked only after selectedItem, so a string equal to both is styled as selected.
     */
    var otherItem: String = ""



    override fun convert(helper: BaseViewHolder, item: String) {
        val context = helper.itemView.context
        helper.setText(R.id.tv_pop_select_text, item)

        if (item == selectedItem) {
            // Below API 23, only the Context overload of setTextAppearance exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                helper.getView<TextView>(R.id.tv_pop_select_text).setTextAppearance(R.style.anonymous_profession_text_on)
            } else {
                helper.getView<TextView>(R.id.tv_pop_select_text).setTextAppearance(
                    context,
                    R.style.anonymous_profession_text_on
                )
            }
        } else if (item == otherItem) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                helper.getView<TextView>(R.id.tv_pop_select_text).setTextAppearance(R.style.anonymous_profession_other_text_off)
            } else {
                helper.getView<TextView>(R.id.tv_pop_select_text).setTextAppearance(
                    context,
                    R.style.anonymous_profession_other_text_off
                )
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                helper.getView<TextView>(R.id.tv_pop_select_text).setTextAppearance(R.style.anonymous_profession_text_off)
            } else {
                helper.getView<TextView>(R.id.tv_pop_select_text).setTextAppearance(
                    context,
                    R.style.anonymous_profession_text_off
                )
            }
        }
    }
}
