package club.brivoza.app.arrangement.ui.listener

import club.brivoza.app.arrangement.model.request.ArrangeSetting

/**
 * 安排设置监听
 */
interface ArrangeSettingListener {

    /**
     * Save success or failure is reported separately from delivery of loaded settings.
     */
    fun onSaveSuccess()

    fun onSaveFailed()

    fun onSettingLoaded(arrangeSetting: ArrangeSetting)

}
