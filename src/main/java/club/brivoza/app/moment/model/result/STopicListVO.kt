/*
 * Topic list result; items can be set only inside this class, and offset is declared as -1.
 */
package club.brivoza.app.moment.model.result

import club.brivoza.app.moment.model.entity.STopicItemVO
import com.ch.base.net.result.CommonResult

class STopicListVO : CommonResult {

    var items: ArrayList<STopicItemVO>? = null
        private set

    val offset: Int = -1
}
