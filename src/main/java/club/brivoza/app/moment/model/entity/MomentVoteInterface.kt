/*
 * Multi-item adapter entity contract for vote media entries, with type codes for picture, video
 * and add items.
 */
package club.brivoza.app.moment.model.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

interface MomentVoteInterface : MultiItemEntity, Serializable {

    companion object {

        const val _PIC = 0

        const val _VIDEO = 1

        const val _ADD = 2

    }
}
