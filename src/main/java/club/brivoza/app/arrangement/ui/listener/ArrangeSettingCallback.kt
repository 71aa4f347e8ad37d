/*
 * A single callback for reporting a changed arrange setting, which may be null.
 */
package club.brivoza.app.arrangement.ui.listener

import club.brivoza.app.arrangement.model.request.ArrangeSetting

/**
 * 安排设置监听
 */
interface ArrangeSettingCallback {

    fun onSettingChanged(arrangeSetting: ArrangeSetting?)

}
