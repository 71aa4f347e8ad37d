/*
 * Keeps topics whose coterie id equals listTopic's. If listTopic has no coterie id, no topic
 * matches.
 */
package club.brivoza.app.moment.ui.fragment

import club.brivoza.app.moment.model.entity.STopicItemVO

class SameCoterieFilter(private val listTopic: STopicItemVO): (STopicItemVO) -> Boolean {
    override fun invoke(sTopicItemVO: STopicItemVO): Boolean {
        return if (listTopic.coterie?.id != null) listTopic.coterie?.id == sTopicItemVO.coterie?.id else false
    }
}
