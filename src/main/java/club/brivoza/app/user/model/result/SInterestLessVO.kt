/*
 * CommonResult holding an optional list of interest chat items, null until assigned.
 */
package club.brivoza.app.user.model.result

import club.brivoza.app.user.model.entity.SInterestItemChatVO

import com.ch.base.net.result.CommonResult

class SInterestLessVO : CommonResult {
        var userClubItems: ArrayList<SInterestItemChatVO>? = null
}
