/*
 * Binds SelectItem rows for a pop-up select list: the label, an optional icon taken from the
 * item's value, and an on or off text style. The style depends on whether the label matches the
 * stored selected text, which the caller sets and which applies as rows are bound.
 */
package club.brivoza.app.common.adapter

import android.os.Build
import android.widget.TextView
import club.brivoza.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ch.base.utils.glide.GlideImageLoader

/**
 * 直接传递Int，展示对应的icon
 * 直接传递String，填充Url显示icon
 */
class SelectDialogAdapter<T>: BaseQuickAdapter<SelectItem<T>, BaseViewHolder>(R.layout.adapter_pop_select_dialog) {

    private var selectedText: String = ""

    fun setSelectedText(it: String) {
        this.selectedText = it
    }

    override fun convert(helper: BaseViewHolder, item: SelectItem<T>) {
        val context = helper.itemView.context
        helper.setText(R.id.tv_pop_select_text, item.text)
        // The icon is hidden first so a reused row does not keep a previous item's icon. A null
        // value, or a value that is neither Int nor String, leaves it hidden.
        helper.setVisible(R.id.iv_pop_select_icon, false)
        item.value?.let {
            if (it is Int) {
                helper.setImageResource(R.id.iv_pop_select_icon, it)
                helper.setVisible(R.id.iv_pop_select_icon, true)
            }

            if (it is String) {
                GlideImageLoader.loadImageSimple(context, it, helper.getView(R.id.iv_pop_select_icon))
                helper.setVisible(R.id.iv_pop_select_icon, true)
            }
        }
        // Matching is by label text, so any items that share the same text are all shown as
        // selected.
        if (item.text == selectedText) {
            // The single-argument setTextAppearance exists from API 23; older versions need the
            // Context overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                helper.getView<TextView>(R.id.tv_pop_select_text).setTextAppearance(R.style.anonymous_profession_text_on)
            } else {
                helper.getView<TextView>(R.id.tv_pop_select_text).setTextAppearance(
                    context,
                    R.style.anonymous_profession_text_on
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
