/*
 * Result object holding two nullable privacy setting items, one for chat and one for audio/video
 * chat; either may be absent.
 */
package club.brivoza.app.usercenter.model.result

import club.brivoza.app.user.model.entity.GetPrivacySettingItem

import com.ch.base.net.result.CommonResult

class SPrivacyChatVO : CommonResult {
    var chatPrivacy: GetPrivacySettingItem? = null
    var avChatPrivacy: GetPrivacySettingItem? = null
}
