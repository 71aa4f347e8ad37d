/*
 * Binds one area-code row showing its name and code; it is used for the search results in
 * AreaCodeActivity and for each letter group's nested list in FirstLetterAdapter.
 */
package club.brivoza.app.ui.areacode

import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.session.model.entity.SPhoneAreaCodeVO
import com.chad.library.adapter.base.BaseViewHolder

class SearchAdapter : BaseItemAdapter<SPhoneAreaCodeVO, BaseViewHolder>(R.layout.adapter_area_code_search) {

    override fun convert(helper: BaseViewHolder, item: SPhoneAreaCodeVO) {
        helper.setText(R.id.tv_area_code_search_name, item.areaName)
        helper.setText(R.id.tv_area_code_search_code, item.areaCode)
    }
}
