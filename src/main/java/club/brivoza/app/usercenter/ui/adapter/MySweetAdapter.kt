/*
 * Draws one cell of a level-privilege table for each LevelPurviewEntity. The item layout holds
 * four alternative views. convert hides all of them and then reveals only the one that item.type
 * selects, which keeps a recycled cell from showing two views at once.
 */
package club.brivoza.app.usercenter.ui.adapter

import android.text.TextUtils

import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.EnumLevelTableType
import club.brivoza.app.usercenter.model.entity.LevelPurviewEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MySweetAdapter : BaseQuickAdapter<LevelPurviewEntity, BaseViewHolder>(R.layout.adapter_my_sweet_item) {

    override fun convert(helper: BaseViewHolder, item: LevelPurviewEntity) {
        helper.setVisible(R.id.ll_my_sweet_first_row, false)
        helper.setVisible(R.id.tv_my_sweet_first_cloumns, false)
        helper.setVisible(R.id.tv_my_sweet_null, false)
        helper.setVisible(R.id.ll_my_sweet_have, false)
        // A type outside the four handled cases leaves all four views hidden, which gives a blank
        // cell.
        when (item.type) {
            EnumLevelTableType.FIRST_ROW -> {
                helper.setVisible(R.id.ll_my_sweet_first_row, true)
                // TextUtils.isEmpty is true for null as well as "", so a header cell without a
                // value shows only its title.
                if (TextUtils.isEmpty(item.value)) {
                    helper.setVisible(R.id.tv_my_sweet_first_row_value, false)
                } else {
                    helper.setVisible(R.id.tv_my_sweet_first_row_value, true)
                    helper.setText(R.id.tv_my_sweet_first_row_value, item.value)
                }
                helper.setText(R.id.tv_my_sweet_first_row_title, item.title)
                return
            }
            EnumLevelTableType.FIRST_COLUMNS -> {
                helper.setVisible(R.id.tv_my_sweet_first_cloumns, true)
                helper.setText(R.id.tv_my_sweet_first_cloumns, item.title)
                return
            }
            EnumLevelTableType.NULL -> {
                helper.setVisible(R.id.tv_my_sweet_null, true)
                return
            }
            // HAVE and NULL cells take no text from the item; they only reveal their fixed view.
            EnumLevelTableType.HAVE -> {
                helper.setVisible(R.id.ll_my_sweet_have, true)
                return
            }
            else -> return
        }

    }
}
