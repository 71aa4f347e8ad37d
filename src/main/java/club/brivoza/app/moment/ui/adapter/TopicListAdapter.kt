/*
 * Topic list adapter that hands every row to one shared TopicItemBinder, which is public so
 * callers can reach it.
 */
package club.brivoza.app.moment.ui.adapter

import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.model.entity.STopicItemVO
import club.brivoza.app.moment.utils.TopicItemBinder
import com.chad.library.adapter.base.BaseViewHolder

class TopicListAdapter : BaseItemAdapter<STopicItemVO, BaseViewHolder>(R.layout.adapter_topic_list) {

    val topicBinder = TopicItemBinder()

    override fun convert(helper: BaseViewHolder, item: STopicItemVO) {
        topicBinder.bindItem(helper, item)
    }

}
