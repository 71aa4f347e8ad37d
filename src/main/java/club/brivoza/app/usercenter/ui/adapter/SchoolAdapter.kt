/*
 * Lists schools by name, one SchoolEntity per row, and holds a filter key that callers set.
 */
package club.brivoza.app.usercenter.ui.adapter

import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.SchoolEntity

import com.chad.library.adapter.base.BaseViewHolder

class SchoolAdapter : club.brivoza.app.common.ui.adapter.BaseItemAdapter<SchoolEntity, BaseViewHolder>(R.layout.adapter_school_select) {

    private var filterKey: String? = null

    override fun convert(helper: BaseViewHolder, item: SchoolEntity) {
        helper.setText(R.id.tv_school, item.school)
    }

    /**
     * Overwrites the stored key and does not rebind any row.
     */
    fun setFilterKey(key: String) {
        filterKey = key;
    }
}
