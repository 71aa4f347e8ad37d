/*
 * Binds plain strings to text rows and highlights the row whose adapter position matches the index
 * stored through setSelectedPosition. Setting the index redraws nothing, so callers refresh the
 * adapter afterwards; convert then restyles every bound row as on or off.
 */
package club.brivoza.app.usercenter.ui.adapter

import android.graphics.Color
import android.os.Build
import android.widget.TextView

import club.brivoza.app.R

import com.chad.library.adapter.base.BaseViewHolder

class AnonymousProfessionAdapter :
    club.brivoza.app.common.ui.adapter.BaseItemAdapter<String, BaseViewHolder>(R.layout.adapter_anonymous_profession) {
    private var selectedPosition: Int = -1

    /**
     * 获取当前选中的下标
     */
    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        val context = helper.itemView.context
        helper.setText(R.id.tv_anonymous_profession_text, item)
        if (helper.adapterPosition == selectedPosition) {
            // setTextAppearance(int) exists only from API 23, and older devices need the Context
            // overload, so both branches apply the same style.
            if (Build.VERSION.SDK_INT >= 23) {
                helper.getView<TextView>(R.id.tv_anonymous_profession_text)
                    .setTextAppearance(R.style.anonymous_profession_text_on)
            } else {
                helper.getView<TextView>(R.id.tv_anonymous_profession_text)
                    .setTextAppearance(context, R.style.anonymous_profession_text_on)
            }

            helper.setBackgroundColor(R.id.tv_anonymous_profession_text, Color.parseColor("#FAFAFC"))
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                helper.getView<TextView>(R.id.tv_anonymous_profession_text)
                    .setTextAppearance(R.style.anonymous_profession_text_off)
            } else {
                helper.getView<TextView>(R.id.tv_anonymous_profession_text)
                    .setTextAppearance(context, R.style.anonymous_profession_text_off)
            }
            // Unselected rows are reset to the off style and a zero (transparent) background,
            // because recycled views may still carry the selected look.
            helper.setBackgroundColor(R.id.tv_anonymous_profession_text, 0)
        }
    }
}
