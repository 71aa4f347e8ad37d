package club.brivoza.app.arrangement.ui.listener

import club.brivoza.app.arrangement.model.request.ArrangeSetting

/**
 * 安排设置监听
 */
interface ArrangeSettingListener {

    /**
     * The page became the current tab; user info is reported separately from setting changes.
     */
    fun onPageShown()

    fun onUserInfoUpdated()

    fun onArrangeSettingChanged(arrangeSetting: ArrangeSetting)

}
