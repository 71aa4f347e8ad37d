/*
 * Binds topic search results, showing each topic's name wrapped in # marks.
 */
package club.brivoza.app.moment.ui.adapter

import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.model.entity.SMomentTabVO
import com.chad.library.adapter.base.BaseViewHolder

class TopicSearchAdapter : BaseItemAdapter<SMomentTabVO, BaseViewHolder>(R.layout.adapter_topic_search_list) {
    private var keyword: String? = null

    override fun convert(helper: BaseViewHolder, item: SMomentTabVO) {
        // For example, a topic named travel is shown as #travel#.
        helper.setText(R.id.tv_topic_search_list_item_name, "#" + item.name + "#")
    }

    fun setKeyword(key: String) {
        this.keyword = key
    }
}
