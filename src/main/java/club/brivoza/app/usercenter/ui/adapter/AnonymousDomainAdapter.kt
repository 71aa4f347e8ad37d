/*
 * Binds a list of SDomainVo entries to one-line text rows and highlights one row that the caller
 * chooses. The caller stores an index with setSelectedPosition and then refreshes the list. On
 * each bind, convert picks the label first. It then applies the "on" or "off" text style and
 * background, depending on whether the holder's adapter position equals that index.
 */
package club.brivoza.app.usercenter.ui.adapter

import android.graphics.Color
import android.os.Build
import android.widget.TextView

import club.brivoza.app.R
import club.brivoza.app.config.model.entity.SDomainVo

import com.chad.library.adapter.base.BaseViewHolder

class AnonymousDomainAdapter :
    club.brivoza.app.common.ui.adapter.BaseItemAdapter<SDomainVo, BaseViewHolder>(R.layout.adapter_anonymous_profession) {
    /**
     * Counted in adapter positions, because convert compares it with helper.adapterPosition; it
     * stays -1 until a caller sets it.
     */
    private var selectedPosition: Int = -1

    /**
     * 获取当前选中的下标
     */
    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * Only stores the index; rows keep their old highlight until the adapter is notified to rebind
     * them.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun convert(helper: BaseViewHolder, item: SDomainVo) {
        val context = helper.itemView.context
        if (item.id == -1) {
            helper.setText(R.id.tv_anonymous_profession_text, "其他")
        } else {
            helper.setText(R.id.tv_anonymous_profession_text, item.name)
        }
        // Checked after the id test, so an item whose name is "secret" shows 不显示 even when its id
        // is -1.
        if (item.name == "secret") {

            helper.setText(R.id.tv_anonymous_profession_text, "不显示")
        }
        if (helper.adapterPosition == selectedPosition) {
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
            helper.setBackgroundColor(R.id.tv_anonymous_profession_text, 0)
        }
    }
}
