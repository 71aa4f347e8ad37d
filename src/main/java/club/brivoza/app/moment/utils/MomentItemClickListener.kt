/*
 * Callback that receives a clicked item's position and its possibly null moment entry.
 */
package club.brivoza.app.moment.utils

import club.brivoza.app.moment.model.entity.SMomentItemVO

abstract class MomentItemClickListener {
    abstract fun onItemClick(
        pos: Int, item: SMomentItemVO?
    )

}
