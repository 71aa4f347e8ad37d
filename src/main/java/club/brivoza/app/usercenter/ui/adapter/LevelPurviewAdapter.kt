/*
 * Binds each LevelPurviewEntity to one cell of the level-permission reference table, choosing the
 * cell's look from the entity's type. For every item, convert hides all four cell views, then
 * shows only the one the type names and fills its text from title or value.
 */
package club.brivoza.app.usercenter.ui.adapter

import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.EnumLevelTableType
import club.brivoza.app.usercenter.model.entity.LevelPurviewEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 *
 * Description: 级别权限参照表适配器
 *
 */
class LevelPurviewAdapter : BaseQuickAdapter<LevelPurviewEntity, BaseViewHolder>(R.layout.adapter_my_sweet_item) {

    override fun convert(helper: BaseViewHolder, item: LevelPurviewEntity) {
        // Hiding all four first keeps a recycled holder from showing the view of its previous
        // item.
        helper.setGone(R.id.ll_my_sweet_first_row, false)
        helper.setGone(R.id.tv_my_sweet_first_cloumns, false)
        helper.setGone(R.id.tv_my_sweet_null, false)
        helper.setGone(R.id.ll_my_sweet_have, false)

        when(item.type) {
            EnumLevelTableType.FIRST_ROW -> {
                helper.setGone(R.id.ll_my_sweet_first_row, true)
                // A null or empty value leaves the value text gone, so only the title shows.
                if (item.value.isNullOrEmpty()) {
                    helper.setGone(R.id.tv_my_sweet_first_row_value, false)
                } else {
                    helper.setGone(R.id.tv_my_sweet_first_row_value, true)
                    helper.setText(R.id.tv_my_sweet_first_row_value, item.value)
                }
                helper.setText(R.id.tv_my_sweet_first_row_title, item.title)
            }
            EnumLevelTableType.FIRST_COLUMNS -> {
                helper.setGone(R.id.tv_my_sweet_first_cloumns, true)
                helper.setText(R.id.tv_my_sweet_first_cloumns, item.title)
            }
            // NULL and HAVE cells take nothing from the item; only their visibility changes.
            EnumLevelTableType.NULL -> {
                helper.setGone(R.id.tv_my_sweet_null, true)
            }
            EnumLevelTableType.HAVE -> {
                helper.setGone(R.id.ll_my_sweet_have, true)
            }
        }
    }
}
