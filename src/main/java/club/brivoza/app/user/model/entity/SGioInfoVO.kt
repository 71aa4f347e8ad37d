/*
 * A response holding the hasWish flag and the wishFollowCount number.
 */
package club.brivoza.app.user.model.entity

import com.ch.base.net.result.CommonResult

data class SGioInfoVO(
    val hasWish: Boolean,
    val wishFollowCount: Int
) : CommonResult
